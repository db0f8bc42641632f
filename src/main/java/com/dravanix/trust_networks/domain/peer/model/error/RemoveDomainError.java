package com.dravanix.trust_networks.domain.peer.model.error;

/**
 * Reasons a {@code removeDomain} request can be refused. Narrower than
 * {@link PeerOperationError}.
 */
public enum RemoveDomainError {
    /** The registry holds no binding for this domain under this Peer. */
    DOMAIN_NOT_FOUND,

    /** The candidate does not look like an internet domain. */
    INVALID_DOMAIN,

    /** The registry does not recognise this Peer. */
    PEER_NOT_REGISTERED,

    /** The registry was unavailable while attempting the operation. */
    REGISTRY_UNAVAILABLE
}
