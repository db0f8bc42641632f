/*
 * Callback for a peer event carrying a share's new password hash, passed together with the time
 * the reset occurred.
 */
package com.dravanix.trust_networks.peer_event;

import com.dravanix.domain.commons.model.UniformPreciseTime;

public interface DeliveryPasswordResetPeerEventReceiver {

    /**
     * React to a {@link PeerEventPayload.DeliveryPasswordReset PeerEventPayload.DeliveryPasswordReset event}.
     */
    void onPeerDeliveryPasswordReset(UniformPreciseTime timeOccurred, PeerEventPayload.DeliveryPasswordReset payload);
}
