/*
 * Callback for a peer event reporting that a delivery download has begun; unlike the others, the
 * payload also carries the client IP address.
 */
package com.dravanix.trust_networks.peer_event;

import com.dravanix.domain.commons.model.UniformPreciseTime;

public interface DeliveryDownloadStartedPeerEventReceiver {
    /**
     * React to a {@link PeerEventPayload.DeliveryDownloadStarted PeerEventPayload.DeliveryDownloadStarted}
     * event.
     */
    void onPeerDeliveryDownloadStarted(UniformPreciseTime timeOccurred, PeerEventPayload.DeliveryDownloadStarted payload);
}
