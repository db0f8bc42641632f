/*
 * Base of the sealed delivery events: each has its own id, names the delivery it concerns, and
 * records when it happened.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

public sealed interface TrustNetworksDeliveryEvent
    permits TrustNetworksDeliveryCreatedEvent, TrustNetworksDeliveryFailedEvent, TrustNetworksDeliverySentEvent {

    UUID getId();

    UUID getTrustNetworksDeliveryId();

    UniformPreciseTime getWhen();
}
