/*
 * Immutable event recording that an outstanding delivery failed and can still be retried. The
 * private all-args constructor means the static now factory is the only way to build one. It
 * stamps a fresh random id and the current time.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingError;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Value;

@Value @AllArgsConstructor(access = AccessLevel.PRIVATE)
public class TrustNetworksOutstandingDeliveryFailedEvent
        implements TrustNetworksDeliveryFailedEvent
{
    @Getter(onMethod_ = @Override)
    UUID id;

    @Getter(onMethod_ = @Override)
    UUID trustNetworksDeliveryId;

    @Getter(onMethod_ = @Override)
    UniformPreciseTime when;

    /**
     * The failure count after this failure, as given by the caller: 1 from a pending delivery, or
     * the previous count plus one from an already failed delivery.
     */
    int failureCount;

    ForwardingError forwardingError;

    public static TrustNetworksOutstandingDeliveryFailedEvent now(
            final UUID trustNetworksDeliveryId, final int failureCount,
            final ForwardingError forwardingError)
    {
        return new TrustNetworksOutstandingDeliveryFailedEvent(
                UUID.randomUUID(), trustNetworksDeliveryId, UniformPreciseTime.now(),
                failureCount, forwardingError);
    }
}
