/*
 * Storage contract for domain-to-peer links: lookup uses the domain alone, while deletion needs
 * both the peer id and the domain.
 */
package com.dravanix.trust_networks.domain.peer.model;

import java.util.List;
import java.util.Optional;

public interface PeerEmailDomains {

  List<PeerEmailDomain> getAll();

  Optional<PeerEmailDomain> getByDomain(EmailDomain domain);

  PeerEmailDomain save(PeerEmailDomain value);

  void replaceAll(List<PeerEmailDomain> values);

  void deleteByNetworkPeerIdAndDomain(PeerId id, EmailDomain domain);
}
