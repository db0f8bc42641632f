/*
 * Outcome of a registry claim: a status plus a DNS challenge value that may be null.
 */
package com.dravanix.trust_networks.domain.peer.model;

import org.jspecify.annotations.Nullable;

public record RegistryClaimResult(RegistryDomainStatus status, @Nullable String dnsChallengeValue) {
}
