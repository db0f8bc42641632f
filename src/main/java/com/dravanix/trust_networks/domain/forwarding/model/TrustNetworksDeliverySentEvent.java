/*
 * Records that a delivery was sent, linking it to the id of the delivery that went out.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class TrustNetworksDeliverySentEvent implements TrustNetworksDeliveryEvent {
    UUID id;
    UUID trustNetworksDeliveryId;
    UniformPreciseTime when;
    UUID deliveryUuid;

    public static TrustNetworksDeliverySentEvent now(final UUID trustNetworksDeliveryId,
                                                                  final UUID deliveryUuid) {
        // Unlike the created event, the delivery id is passed in rather than generated, since it
        // names an existing delivery; only the event id and time are new.
        return new TrustNetworksDeliverySentEvent(
                UUID.randomUUID(),
                trustNetworksDeliveryId,
                UniformPreciseTime.now(),
                deliveryUuid
        );
    }
}
