/*
 * Records one peer domain with its server URL and its send and receive timestamps, and merges the
 * two directions into overall first and last exchange times.
 */
package com.dravanix.trust_networks.domain.peer.model;

import java.time.Instant;

import org.jspecify.annotations.Nullable;

/**
 * A domain we exchange data with, its server URL, and the first/last time
 * we sent to it and first/last time we received from it.
 */
public record ConnectedOrganization(
        String domain,
        String serverUrl,
        @Nullable Instant firstSent,
        @Nullable Instant lastSent,
        @Nullable Instant firstReceived,
        @Nullable Instant lastReceived) {

    /** Earliest non-null of firstSent/firstReceived; null if neither exists. */
    public Instant firstExchange() {
        return earliest(firstSent, firstReceived);
    }

    /** Latest non-null of lastSent/lastReceived; null if neither exists. */
    public Instant lastExchange() {
        return latest(lastSent, lastReceived);
    }

    private static Instant earliest(@Nullable Instant a, @Nullable Instant b) {
        if (a == null) return b;
        if (b == null) return a;
        // E.g. firstSent 10:00 and firstReceived 09:00 give 09:00; equal instants return b, which
        // holds the same value.
        return a.isBefore(b) ? a : b;
    }

    private static Instant latest(@Nullable Instant a, @Nullable Instant b) {
        if (a == null) return b;
        if (b == null) return a;
        return a.isAfter(b) ? a : b;
    }
}
