/*
 * Carries one domain name and its claim status as plain strings.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure.controller.dto;

public record DomainClaimStatusDto(
        String domain,
        String status
) {
}
