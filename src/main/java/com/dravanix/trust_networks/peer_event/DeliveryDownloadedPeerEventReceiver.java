/*
 * Callback for a peer event reporting a finished delivery download, passed together with the time
 * the event occurred.
 */
package com.dravanix.trust_networks.peer_event;

import com.dravanix.domain.commons.model.UniformPreciseTime;

public interface DeliveryDownloadedPeerEventReceiver {

    /**
     * React to a {@link PeerEventPayload.DeliveryDownloaded PeerEventPayload.DeliveryDownloaded}
     * event.
     */
    void onPeerDeliveryDownloaded(UniformPreciseTime timeOccurred, PeerEventPayload.DeliveryDownloaded payload);
}
