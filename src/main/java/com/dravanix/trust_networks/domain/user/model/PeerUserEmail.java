/*
 * Derives a synthetic email address from a peer id, with no random part, so repeated calls for one
 * peer produce the same address.
 */
package com.dravanix.trust_networks.domain.user.model;

import com.dravanix.trust_networks.domain.peer.model.PeerId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class PeerUserEmail {

  private static final String EMAIL_PREFIX = "ftn.";

  @NonNull String email;

  public static PeerUserEmail from(@NonNull PeerId peerId) {
    // The address is the prefix, then whatever getId returns as text, then the domain, giving
    // ftn.<id>@company.example.
    return new PeerUserEmail(EMAIL_PREFIX + peerId.getId() + "@company.example");
  }
}
