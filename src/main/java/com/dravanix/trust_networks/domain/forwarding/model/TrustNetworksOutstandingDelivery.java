/*
 * Unfinished deliveries, pending or outstanding-failed; rather than changing themselves, they
 * produce the sent or failed event that describes the transition.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingError;

import java.util.UUID;

public sealed interface TrustNetworksOutstandingDelivery extends TrustNetworksDelivery
    permits TrustNetworksOutstandingFailedDelivery, TrustNetworksPendingDelivery {

    TrustNetworksDeliverySentEvent sent(UUID deliveryUuid);

    TrustNetworksDeliveryFailedEvent failed(ForwardingError forwardingError);
}
