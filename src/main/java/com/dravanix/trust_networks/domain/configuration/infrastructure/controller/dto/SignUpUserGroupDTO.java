/*
 * Describes one user group in the response, with isDefault marking configured defaults.
 */
package com.dravanix.trust_networks.domain.configuration.infrastructure.controller.dto;

public record SignUpUserGroupDTO(
    String id,
    String name,
    boolean isDefault) {
}
