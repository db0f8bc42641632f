package com.dravanix.trust_networks.domain.peer_event.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.List;
import java.util.UUID;

/**
 * Gateway for persisting and processing inbound partner events.
 */
public interface PeerInboundEvents {
    /** Persist a batch of new partner events, each created at {@code now}. */
    void addAll(List<NewPeerInboundEvent> newEvents, UniformPreciseTime now);

    /** Up to {@code limit} events that are {@code PENDING} or {@code FAILED}. */
    List<PeerInboundEvent> findPendingOrFailed(int limit);

    /** Mark an event as successfully processed. */
    void markProcessed(UUID id, UniformPreciseTime now);

    /** Mark an event as a transient failure, recording the attempt count. */
    void markFailed(UUID id, int failureCount, UniformPreciseTime now);

    /** Mark an event as permanently failed. */
    void markFailedPermanently(UUID id, UniformPreciseTime now);

    /** Delete terminal events from before {@code cutoff}; returns the number removed. */
    int deleteTerminalBefore(UniformPreciseTime cutoff);
}
