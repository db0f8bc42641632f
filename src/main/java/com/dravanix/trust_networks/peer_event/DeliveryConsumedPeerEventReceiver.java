/*
 * Callback for a peer event reporting a consumed delivery, receiving the occurrence time and a
 * payload with user details.
 */
package com.dravanix.trust_networks.peer_event;

import com.dravanix.domain.commons.model.UniformPreciseTime;

public interface DeliveryConsumedPeerEventReceiver {

    /**
     * React to a {@link PeerEventPayload.DeliveryConsumed PeerEventPayload.DeliveryConsumed} event.
     */
    void onPeerDeliveryConsumed(UniformPreciseTime timeOccurred, PeerEventPayload.DeliveryConsumed payload);
}
