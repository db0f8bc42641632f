/*
 * Storage contract for network peers: read all peers or one by PeerId, save a peer, replace the
 * whole set, or delete one by id.
 */
package com.dravanix.trust_networks.domain.peer.model;

import java.util.List;
import java.util.Optional;

public interface NetworkPeers {

  List<NetworkPeer> getAll();

  Optional<NetworkPeer> getByUuid(final PeerId peerId);

  NetworkPeer save(final NetworkPeer value);

  void replaceAll(final List<NetworkPeer> values);

  void deleteByUuid(final PeerId id);
}
