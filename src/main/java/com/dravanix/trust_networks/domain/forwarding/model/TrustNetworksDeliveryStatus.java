/*
 * Lists the four states a delivery can be in.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

public enum TrustNetworksDeliveryStatus {
    PENDING,
    FAILED,
    SENT,
    FAILED_PERMANENTLY
}
