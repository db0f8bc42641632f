/*
 * Request body wrapping a single partner token string, with no checks of its own.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.controller.dto;

public record AddPartnerTokenRequest(
		String partnerToken
) {}
