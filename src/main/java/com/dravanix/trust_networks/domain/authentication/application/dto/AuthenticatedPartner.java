/*
 * Closed set of caller kinds that authentication code attaches as details: a peer identified by
 * PeerId, or a connection identified by its user id.
 */
package com.dravanix.trust_networks.domain.authentication.application.dto;

import com.dravanix.trust_networks.domain.peer.model.PeerId;
import com.dravanix.trust_networks.domain.user.model.UserId;

public sealed interface AuthenticatedPartner {

    record Peer(PeerId peerId) implements AuthenticatedPartner {}

    record Connection(UserId connectionUserId) implements AuthenticatedPartner {}
}
