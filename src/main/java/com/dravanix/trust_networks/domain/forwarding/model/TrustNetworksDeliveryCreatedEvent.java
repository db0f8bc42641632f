/*
 * Records that a delivery was created for a share and a recipient.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class TrustNetworksDeliveryCreatedEvent implements TrustNetworksDeliveryEvent {
    UUID id;
    UUID trustNetworksDeliveryId;
    UniformPreciseTime when;
    UUID deliveryShareUuid;
    String recipientEmail;

    public static TrustNetworksDeliveryCreatedEvent now(final UUID deliveryShareUuid,
                                                        final String recipientEmail) {
        // Both the event id and the delivery id are freshly random, so this event is where a new
        // delivery gets its identity; two calls with the same share and recipient yield two
        // different delivery ids.
        return new TrustNetworksDeliveryCreatedEvent(
                UUID.randomUUID(),
                UUID.randomUUID(),
                UniformPreciseTime.now(),
                deliveryShareUuid,
                recipientEmail
        );
    }
}
