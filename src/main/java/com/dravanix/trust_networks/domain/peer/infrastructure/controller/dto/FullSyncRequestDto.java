/*
 * Lists peers by id and URL, and domains by the peer id they belong to, next to a single
 * lastEventId number.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure.controller.dto;

import java.util.List;
import java.util.UUID;

public record FullSyncRequestDto(
        long lastEventId,
        List<PeerEntry> peers,
        List<DomainEntry> domains
) {
    public record PeerEntry(
            UUID peerId,
            String url
    ) {
    }

    public record DomainEntry(
            UUID peerId,
            String domain
    ) {
    }
}
