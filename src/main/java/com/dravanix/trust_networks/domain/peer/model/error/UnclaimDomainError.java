package com.dravanix.trust_networks.domain.peer.model.error;

/**
 * Reasons a {@code unclaimDomain} request can be refused.
 */
public enum UnclaimDomainError {
    /** The candidate does not look like an internet domain. */
    INVALID_DOMAIN,

    /** The Trust Networks registry was unavailable. */
    REGISTRY_UNAVAILABLE
}
