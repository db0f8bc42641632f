package com.dravanix.trust_networks.domain.peer_event.model;

import com.dravanix.trust_networks.peer_event.PeerEventPayload;

import java.util.UUID;

/**
 * A single partner event that has not been stored yet, with its typed
 * {@link PeerEventPayload} and the partner URL. Persisted in a batch via
 * {@link PeerInboundEvents#addAll}.
 */
public record NewPeerInboundEvent(
        UUID eventId,
        PeerEventType eventType,
        PeerEventPayload payload,
        String partnerUrl) {
}
