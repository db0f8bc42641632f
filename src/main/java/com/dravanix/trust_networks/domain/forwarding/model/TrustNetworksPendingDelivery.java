/*
 * A delivery that has not yet been attempted or failed, holding only its identity, share,
 * recipient and creation time. Its sent and failed methods turn an attempt's outcome into the
 * matching event without changing this value. Because failed has no count to carry, it always
 * reports the first failure.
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
public class TrustNetworksPendingDelivery
        implements TrustNetworksOutstandingDelivery
{
    @Getter(onMethod_ = @Override)
    UUID id;

    @Getter(onMethod_ = @Override)
    UUID deliveryShareId;

    @Getter(onMethod_ = @Override)
    String recipientEmail;

    @Getter(onMethod_ = @Override)
    UniformPreciseTime created;

    public static TrustNetworksPendingDelivery from(final UUID id, final UUID deliveryShareId,
                                                            final String recipientEmail, final UniformPreciseTime created)
    {
        return new TrustNetworksPendingDelivery(id, deliveryShareId, recipientEmail, created);
    }

    @Override
    public TrustNetworksDeliverySentEvent sent(final UUID deliveryUuid)
    {
        return TrustNetworksDeliverySentEvent.now(id, deliveryUuid);
    }

    @Override
    public TrustNetworksOutstandingDeliveryFailedEvent failed(final ForwardingError forwardingError)
    {
        // The first failure is always count 1 and always retryable, since 1 stays below
        // MAX_RETRIES. The narrower return type says a pending delivery never yields a permanently
        // failed event.
        return TrustNetworksOutstandingDeliveryFailedEvent.now(id, 1, forwardingError);
    }
}
