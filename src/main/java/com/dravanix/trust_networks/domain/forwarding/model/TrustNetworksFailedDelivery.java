/*
 * Failed deliveries, either outstanding or permanent; the outstanding kind is also an outstanding
 * delivery.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

public sealed interface TrustNetworksFailedDelivery extends TrustNetworksDelivery
    permits TrustNetworksOutstandingFailedDelivery, TrustNetworksPermanentlyFailedDelivery {
}
