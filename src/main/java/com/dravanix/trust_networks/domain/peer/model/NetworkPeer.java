/*
 * Record that pairs a peer id with its URL string; fromRegistry unwraps a PeerUrl through getValue
 * before storing it.
 */
package com.dravanix.trust_networks.domain.peer.model;

import lombok.NonNull;

public record NetworkPeer(@NonNull PeerId id, @NonNull String url) {

  public static NetworkPeer from(final PeerId id, final String url) {
    return new NetworkPeer(id, url);
  }

  public static NetworkPeer fromRegistry(final PeerId id, final PeerUrl url) {
    return new NetworkPeer(id, url.getValue());
  }
}
