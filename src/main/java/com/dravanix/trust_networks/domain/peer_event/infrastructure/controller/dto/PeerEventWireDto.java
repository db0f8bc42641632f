package com.dravanix.trust_networks.domain.peer_event.infrastructure.controller.dto;

import com.dravanix.trust_networks.domain.peer_event.model.PeerEventType;

import java.util.UUID;

import tools.jackson.databind.JsonNode;

/**
 * Wire-Format eines Peer-Events in REST-Batches. Der {@code type} entscheidet, in welche Payload-Implementierung
 * der {@code payload}-Baum deserialisiert wird.
 */
public record PeerEventWireDto(UUID eventId, long when, PeerEventType type, JsonNode payload) {

}
