/*
 * Maps each partner event payload variant to one flat enum constant, so a stored event can record
 * its kind next to its payload.
 */
package com.dravanix.trust_networks.domain.peer_event.model;

import com.dravanix.trust_networks.peer_event.PeerEventPayload;

/**
 * The kind of partner event. The type is derived from the payload type via the
 * exhaustive {@link #of(PeerEventPayload)} switch.
 */
public enum PeerEventType {
    DELIVERY_DOWNLOADED,
    DELIVERY_CONSUMED,
    DELIVERY_DOWNLOAD_STARTED,
    DELIVERY_WITHDRAWN,
    DELIVERY_PASSWORD_RESET,
    SENDER_SECUPASS_RESET,
    RECIPIENT_NOT_NOTIFIED;

    public static PeerEventType of(PeerEventPayload payload) {
        // The switch has no default branch, so it compiles only while it covers every payload
        // type; adding a payload variant without a matching case and constant breaks the build. A
        // null payload throws NullPointerException here because there is no null case.
        return switch (payload) {
            case PeerEventPayload.DeliveryDownloaded ignored -> DELIVERY_DOWNLOADED;
            case PeerEventPayload.DeliveryConsumed ignored -> DELIVERY_CONSUMED;
            case PeerEventPayload.DeliveryDownloadStarted ignored -> DELIVERY_DOWNLOAD_STARTED;
            case PeerEventPayload.DeliveryWithdrawn ignored -> DELIVERY_WITHDRAWN;
            case PeerEventPayload.DeliveryPasswordReset ignored -> DELIVERY_PASSWORD_RESET;
            case PeerEventPayload.SenderSecuPassReset ignored -> SENDER_SECUPASS_RESET;
            case PeerEventPayload.RecipientNotNotified ignored -> RECIPIENT_NOT_NOTIFIED;
        };
    }
}
