/*
 * Holds a single domain name string and nothing else.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure.controller.dto;

public record RegisteredEmailDomainRequest(
        String domain
) {
}
