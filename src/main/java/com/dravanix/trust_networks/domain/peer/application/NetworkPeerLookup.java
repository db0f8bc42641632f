/*
 * Resolves the network peer behind an email domain or a user id, each in two steps: first find the
 * link record that names a peer id, then load that peer by UUID.
 */
package com.dravanix.trust_networks.domain.peer.application;

import com.dravanix.trust_networks.domain.peer.model.EmailDomain;
import com.dravanix.trust_networks.domain.peer.model.NetworkPeer;
import com.dravanix.trust_networks.domain.peer.model.NetworkPeers;
import com.dravanix.trust_networks.domain.peer.model.PeerEmailDomain;
import com.dravanix.trust_networks.domain.peer.model.PeerEmailDomains;
import com.dravanix.trust_networks.domain.peer.model.PeerUsers;
import com.dravanix.trust_networks.domain.user.model.PeerUser;
import com.dravanix.trust_networks.domain.user.model.UserId;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class NetworkPeerLookup {

    private final NetworkPeers networkPeers;
    private final PeerEmailDomains peerEmailDomains;
    private final PeerUsers peerUsers;

    /**
     * Empty if the domain has no link or the linked peer id matches no network peer, and flatMap
     * makes these two misses look the same to the caller.
     */
    public Optional<NetworkPeer> findByEmailDomain(EmailDomain emailDomain) {
        return peerEmailDomains.getByDomain(emailDomain)
                .flatMap((PeerEmailDomain ped) -> networkPeers.getByUuid(ped.peerId()));
    }

    /**
     * Same two-step lookup, but the link comes from PeerUsers.
     */
    public Optional<NetworkPeer> findByUserId(UserId userId) {
        return peerUsers.findByUserId(userId)
                .flatMap((PeerUser pu) -> networkPeers.getByUuid(pu.getPeerId()));
    }
}
