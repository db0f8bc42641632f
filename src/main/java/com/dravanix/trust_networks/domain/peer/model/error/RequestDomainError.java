package com.dravanix.trust_networks.domain.peer.model.error;

/**
 * Reasons a {@code requestDomain} request can be refused. Narrower than
 * {@link PeerOperationError}.
 */
public enum RequestDomainError {
    /** The candidate does not look like an internet domain. */
    INVALID_DOMAIN,

    /** The candidate is a public domain, which cannot be claimed. */
    PUBLIC_DOMAIN,

    /** The domain is already owned by this Peer. */
    DOMAIN_ALREADY_EXISTS,

    /** The domain is already allocated to a different Peer. */
    DOMAIN_OWNED_BY_OTHER_PEER,

    /** The registry does not recognise this Peer. */
    PEER_NOT_REGISTERED,

    /** The Trust Networks registry was unavailable while attempting the
     * operation. */
    REGISTRY_UNAVAILABLE
}
