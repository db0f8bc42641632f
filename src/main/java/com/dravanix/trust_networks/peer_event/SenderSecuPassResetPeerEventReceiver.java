/*
 * Callback for a peer event saying the sender reset their SecuPass for a share, identified by the
 * payload's share UUID.
 */
package com.dravanix.trust_networks.peer_event;

import com.dravanix.domain.commons.model.UniformPreciseTime;

public interface SenderSecuPassResetPeerEventReceiver {

    /**
     * Process a {@link PeerEventPayload.SenderSecuPassReset SenderSecuPassReset} peer
     * event.
     */
    void onPeerSenderSecuPassReset(UniformPreciseTime timeOccurred, PeerEventPayload.SenderSecuPassReset payload);
}
