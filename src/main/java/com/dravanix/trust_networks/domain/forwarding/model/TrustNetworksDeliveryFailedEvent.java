/*
 * Groups the permanent and the outstanding failure events under one sealed type.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

public sealed interface TrustNetworksDeliveryFailedEvent extends TrustNetworksDeliveryEvent
        permits TrustNetworksDeliveryPermanentlyFailedEvent, TrustNetworksOutstandingDeliveryFailedEvent {
}
