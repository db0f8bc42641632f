/*
 * Common view of a delivery of one share to one recipient; the sealed permits split it into
 * failed, outstanding and sent states.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

public sealed interface TrustNetworksDelivery
    permits TrustNetworksFailedDelivery, TrustNetworksOutstandingDelivery, TrustNetworksSentDelivery {

    UUID getId();

    UUID getDeliveryShareId();

    String getRecipientEmail();

    UniformPreciseTime getCreated();
}
