package com.dravanix.trust_networks.domain.peer.model.error;

import lombok.RequiredArgsConstructor;

/**
 * Reasons a Peer-domain operation can be refused. This is the superset of the
 * operation-specific error enums such as {@link RequestDomainError} and
 * {@link RemoveDomainError}.
 */
@RequiredArgsConstructor
public enum PeerOperationError {
    /**
     * The candidate does not look like an internet domain.
     */
    INVALID_DOMAIN,

    /**
     * The domain is already owned by this Peer.
     */
    DOMAIN_ALREADY_EXISTS,

    /**
     * The named domain is not owned by this Peer.
     */
    DOMAIN_NOT_FOUND,

    /**
     * The candidate is a public domain, which cannot be claimed.
     */
    PUBLIC_DOMAIN,

    /**
     * The domain is already allocated to a different Peer.
     */
    DOMAIN_OWNED_BY_OTHER_PEER,

    /**
     * The registry does not recognise this Peer.
     */
    PEER_NOT_REGISTERED,

    /**
     * The Trust Networks registry was unavailable.
     */
    REGISTRY_UNAVAILABLE
}
