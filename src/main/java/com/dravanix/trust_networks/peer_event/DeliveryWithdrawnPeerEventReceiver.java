/*
 * Callback for a peer event reporting a withdrawn share, identified by share UUID, with the time
 * it occurred.
 */
package com.dravanix.trust_networks.peer_event;

import com.dravanix.domain.commons.model.UniformPreciseTime;

public interface DeliveryWithdrawnPeerEventReceiver {
    /**
     * React to a {@link PeerEventPayload.DeliveryWithdrawn PeerEventPayload.DeliveryWithdrawn}.
     */
    void onPeerDeliveryWithdrawn(UniformPreciseTime timeOccurred, PeerEventPayload.DeliveryWithdrawn payload);
}
