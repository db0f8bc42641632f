/*
 * User group id with its name, used in group listings and ProfileResponseDTO entries.
 */
package com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto;

import java.util.UUID;

public record UserGroupResponseDTO(
        UUID id,
        String name
) {
    public static UserGroupResponseDTO from(UUID id, String name) {
        return new UserGroupResponseDTO(id, name);
    }
}
