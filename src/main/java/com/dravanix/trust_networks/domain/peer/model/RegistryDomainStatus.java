/*
 * Statuses a registry reports for a claimed domain.
 */
package com.dravanix.trust_networks.domain.peer.model;

public enum RegistryDomainStatus {
    PENDING,
    APPROVED,
    INVALID,
}
