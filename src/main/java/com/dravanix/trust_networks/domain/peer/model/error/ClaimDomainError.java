/*
 * Enumerates the reasons a domain claim can be refused: a malformed or public candidate, a domain
 * held by another Peer, or an unreachable registry.
 */
package com.dravanix.trust_networks.domain.peer.model.error;

public enum ClaimDomainError {
    /**
     * The candidate does not look like an internet domain.
     */
    INVALID_DOMAIN,

    /**
     * The candidate is a public domain, which cannot be claimed.
     */
    PUBLIC_DOMAIN,

    /**
     * The domain is already allocated to a different Peer.
     */
    DOMAIN_OWNED_BY_OTHER_PEER,

    /**
     * The Trust Networks registry was unavailable.
     */
    REGISTRY_UNAVAILABLE
}
