/*
 * Callback for a peer event stating that a delivery's recipient was not notified; its payload
 * carries only the two delivery UUIDs.
 */
package com.dravanix.trust_networks.peer_event;

import com.dravanix.domain.commons.model.UniformPreciseTime;

public interface RecipientNotNotifiedPeerEventReceiver {

    /**
     * React to a {@link PeerEventPayload.RecipientNotNotified PeerEventPayload.RecipientNotNotified}
     * event.
     */
    void onPeerRecipientNotNotified(UniformPreciseTime timeOccurred, PeerEventPayload.RecipientNotNotified payload);
}
