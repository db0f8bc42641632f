/*
 * Request body naming one forward email domain name to remove.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.controller.dto;

public record DeleteForwardEmailDomainNameRequest(String forwardEmailDomainName) {}
