/*
 * Enumerates the reasons verifying a DNS challenge can be refused: an unknown Peer, a malformed
 * domain, no binding for it under this Peer, or an unreachable registry.
 */
package com.dravanix.trust_networks.domain.peer.model.error;

public enum VerifyDnsChallengeError {
    /**
     * The registry does not recognise this Peer.
     */
    PEER_NOT_REGISTERED,

    /**
     * The candidate does not look like an internet domain.
     */
    INVALID_DOMAIN,

    /**
     * The registry holds no binding for this domain under this Peer.
     */
    DOMAIN_NOT_FOUND,

    /**
     * The Trust Networks registry was unavailable.
     */
    REGISTRY_UNAVAILABLE
}
