/*
 * Request body with the partner URL and own token as raw, unparsed strings.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.controller.dto;

public record CreateConnectionRequest(
		String partnerUrl,
		String ownToken
) {}
