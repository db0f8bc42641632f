/*
 * Records that a delivery failed permanently, carrying the failure count and the forwarding error
 * given by the caller.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingError;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class TrustNetworksDeliveryPermanentlyFailedEvent implements TrustNetworksDeliveryFailedEvent {
    UUID id;
    UUID trustNetworksDeliveryId;
    UniformPreciseTime when;
    int failureCount;
    ForwardingError forwardingError;

    public static TrustNetworksDeliveryPermanentlyFailedEvent now(final UUID trustNetworksDeliveryId,
                                                                  final int failureCount,
                                                                  final ForwardingError forwardingError) {
        // Only the event id and the timestamp are generated here; the delivery id, count and error
        // are taken as given, so the count is whatever the caller tallied and is not checked, zero
        // or negative values included.
        return new TrustNetworksDeliveryPermanentlyFailedEvent(
                UUID.randomUUID(),
                trustNetworksDeliveryId,
                UniformPreciseTime.now(),
                failureCount,
                forwardingError
        );
    }
}
