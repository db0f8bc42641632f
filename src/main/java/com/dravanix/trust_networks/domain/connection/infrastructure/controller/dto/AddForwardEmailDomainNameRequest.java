/*
 * Request body holding one forward email domain name as a plain string.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.controller.dto;

public record AddForwardEmailDomainNameRequest(String forwardEmailDomainName) {}
