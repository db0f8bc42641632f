/*
 * Holds the result of forwarding one delivery: its id and the per-recipient delivery UUIDs
 * returned by partner servers, with a lookup that ignores case.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * Result of forwarding a delivery to one or more partner servers.
 * Contains the forwarded delivery identifiers returned by partner servers keyed by recipient email.
 */
public record ForwardedDelivery(
        UUID id,
        Map<String, UUID> recipientDeliveryUuids
) {
    /**
     * Looks up the forwarded delivery UUID for a recipient email (case-insensitive).
     *
     * @param recipientEmail the recipient's email address
     * @return the forwarded delivery UUID, or null if not found
     */
    @Nullable
    public UUID deliveryUuidForRecipient(@Nullable String recipientEmail) {
        if (recipientEmail == null) {
            return null;
        }
        // Only the argument is lowercased, with Locale.ROOT, so the map keys must already be
        // lowercase. Mixed-case input then matches a lowercase key, but a key stored with capitals
        // is never found. A null email or an unknown recipient returns null.
        return recipientDeliveryUuids.get(recipientEmail.toLowerCase(Locale.ROOT));
    }
}
