/*
 * Package-private mirror of the sync JSON: the peer ids with their URLs, and approved domains each
 * tied to a peer id.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure.http;

import java.util.List;
import java.util.UUID;

/**
 * Wire-format sync response.
 * Package-private.
 */
record SyncResponseDto(
        List<PeerEntryDto> peers,
        List<ApprovedDomainDto> domains) {

    record PeerEntryDto(UUID peerId, String url) {
    }

    record ApprovedDomainDto(UUID peerId, String domain) {
    }
}
