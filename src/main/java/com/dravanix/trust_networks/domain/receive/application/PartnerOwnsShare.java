/*
 * Checks whether the recorded owner of an accessible belongs to the authenticated partner by
 * comparing UUID strings. A connection partner is compared through its user id directly. A peer
 * partner is first mapped to its user through PeerUsers.
 */
package com.dravanix.trust_networks.domain.receive.application;

import com.dravanix.secumails.domain.delivery.infrastructure.FindAccessibleOwner;
import com.dravanix.trust_networks.domain.authentication.application.dto.AuthenticatedPartner;
import com.dravanix.trust_networks.domain.peer.model.PeerUsers;
import com.dravanix.trust_networks.domain.user.model.PeerUser;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class PartnerOwnsShare {

  private final FindAccessibleOwner findAccessibleOwner;

  private final PeerUsers peerUsers;

  public boolean ofAccessible(AuthenticatedPartner partner, String accessibleUuid) {
    var ownerUuid = findAccessibleOwner.findOwnerOf(accessibleUuid);
    // With no owner found, the result is false and the switch is not evaluated. A peer with no
    // known user also yields false.
    return ownerUuid.isPresent()
        && switch (partner) {
          case AuthenticatedPartner.Connection(var userId) -> userId.getId().toString()
              .equals(ownerUuid.get());
          case AuthenticatedPartner.Peer(var peerId) -> peerUsers.findByPeerId(peerId)
              .map(PeerUser::getUserId)
              .map(userId -> userId.getId().toString())
              .map(id -> id.equals(ownerUuid.get()))
              .orElse(false);
        };
  }

}
