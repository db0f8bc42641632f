/*
 * Holds the outcome of one forward as a map from recipient address to DeliveryStatus, read by
 * callers through getRecipientStatuses.
 */
package com.dravanix.trust_networks.domain.forwarding.application;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Result object for forwarding operations
 * @param recipientStatuses Map of recipient email to their forwarding status
 */
public record ForwardingResult(
        Map<String, ForwardingResult.DeliveryStatus> recipientStatuses
) {
    /**
     * Constructor that creates a defensive copy of the recipient statuses map
     * to ensure immutability and data safety.
     */
    public ForwardingResult(Map<String, DeliveryStatus> recipientStatuses) {
        // Copies the given map so later changes by the caller do not affect the result; a null map
        // becomes an empty one, so the stored map is never null.
        this.recipientStatuses = recipientStatuses != null ? new HashMap<>(recipientStatuses) : new HashMap<>();
    }

    /**
     * Returns an unmodifiable view of the recipient statuses map.
     * @return unmodifiable map of recipient email to delivery status
     */
    public Map<String, DeliveryStatus> getRecipientStatuses() {
        // Wraps the internal copy in an unmodifiable view, so callers can read statuses but not
        // put or remove them.
        return Collections.unmodifiableMap(recipientStatuses);
    }

    public enum DeliveryStatus {
        /**
         * Delivery was successful
         */
        DELIVERED,

        /**
         * Delivery failed while being delivered
         */
        FAILURE_DURING_DELIVERY,

        /**
         * Recipient is not reachable through a trust network partner or has an invalid email address
         */
        NO_EXTERNAL_RECIPIENT,

        /**
         * Recipient has no public key for encrypted delivery
         */
        NO_PUBLIC_KEY_FOR_ENCRYPTED_DELIVERY
    }
}
