/*
 * Request body carrying the partner token as a plain string.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.controller.dto;

public record PartnerConnectionDeletedRequest(String partnerToken) {}
