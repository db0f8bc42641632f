/*
 * Carries one Peer Event: its id, a long time value, its type, and the payload whose runtime type
 * the handlers switch on.
 */
package com.dravanix.trust_networks.domain.peer_event.application.dto;

import com.dravanix.trust_networks.domain.peer_event.model.PeerEventType;
import com.dravanix.trust_networks.peer_event.PeerEventPayload;

import java.util.UUID;

public record PeerEventDto(
        UUID eventId,
        long when,
        PeerEventType type,
        PeerEventPayload payload
) {
}
