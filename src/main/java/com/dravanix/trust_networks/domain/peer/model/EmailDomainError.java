/*
 * Reasons an email domain name can be rejected.
 */
package com.dravanix.trust_networks.domain.peer.model;

public enum EmailDomainError {
    BLANK,
    EXCEEDS_MAXIMUM,
    CONTAINS_INVALID_CHARACTER
}
