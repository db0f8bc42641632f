/*
 * Record linking an email domain to a PeerId, built through the from factory.
 */
package com.dravanix.trust_networks.domain.peer.model;

import lombok.NonNull;

public record PeerEmailDomain(
    @NonNull EmailDomain domain,
    @NonNull PeerId peerId
) {

  public static PeerEmailDomain from(final EmailDomain domain, final PeerId peerId) {
    return new PeerEmailDomain(domain, peerId);
  }
}
