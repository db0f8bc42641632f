/*
 * Storage port for PeerUser records, which are looked up by peer id or user id and created by
 * linking a peer id to a user id.
 */
package com.dravanix.trust_networks.domain.peer.model;

import com.dravanix.trust_networks.domain.user.model.PeerUser;
import com.dravanix.trust_networks.domain.user.model.UserId;

import java.util.Optional;

public interface PeerUsers {
  Optional<PeerUser> findByPeerId(PeerId peerId);

  Optional<PeerUser> findByPeerIdForUpdate(PeerId peerId);

  Optional<PeerUser> findByUserId(UserId userId);

  PeerUser create(PeerId peerId, UserId userId);
}
