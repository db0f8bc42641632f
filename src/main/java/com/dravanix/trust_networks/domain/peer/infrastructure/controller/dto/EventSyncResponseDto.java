/*
 * Carries one number, the last sync event id, back to the caller.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure.controller.dto;

public record EventSyncResponseDto(
        long lastSyncEventId
) {
}
