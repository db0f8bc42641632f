/*
 * Immutable pairing of a peer id with the user id acting for that peer; from is the only
 * constructor and both parts must be non-null.
 */
package com.dravanix.trust_networks.domain.user.model;

import com.dravanix.trust_networks.domain.peer.model.PeerId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class PeerUser {

  @NonNull PeerId peerId;
  @NonNull UserId userId;

  public static PeerUser from(PeerId peerId, UserId userId) {
    return new PeerUser(peerId, userId);
  }
}
