/*
 * Immutable value object recording one delivery share sent to one recipient email, with its
 * creation and send times and an optional delivery UUID. Lombok generates getters, value-based
 * equals/hashCode and toString over all six fields, and instances are built only through the
 * static factory because the constructor is private.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.jspecify.annotations.Nullable;

@EqualsAndHashCode
@ToString
@Getter
public final class TrustNetworksSentDelivery implements TrustNetworksDelivery {

    private final UUID id;
    private final UUID deliveryShareId;
    private final String recipientEmail;
    private final UniformPreciseTime created;
    private final UniformPreciseTime sent;
    /**
     * May be null, in which case getDeliveryUuid returns null while equals and hashCode still
     * include it.
     */
    private final @Nullable UUID deliveryUuid;

    public static TrustNetworksSentDelivery from(UUID id, UUID deliveryShareId, String recipientEmail, UniformPreciseTime created, UniformPreciseTime sent, @Nullable UUID deliveryUuid) {
        return new TrustNetworksSentDelivery(id, deliveryShareId, recipientEmail, created, sent, deliveryUuid);
    }

    private TrustNetworksSentDelivery(final UUID id, final UUID deliveryShareId, final String recipientEmail, final UniformPreciseTime created, final UniformPreciseTime sent, final @Nullable UUID deliveryUuid) {
        this.id = id;
        this.deliveryShareId = deliveryShareId;
        this.recipientEmail = recipientEmail;
        this.created = created;
        this.sent = sent;
        this.deliveryUuid = deliveryUuid;
    }

}
