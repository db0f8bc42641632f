/*
 * Pairs a user group's UUID with its display name; from simply calls the canonical constructor.
 */
package com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto;

import java.util.UUID;

public record UserGroupResponseDTO(UUID id, String name) {
    public static UserGroupResponseDTO from(UUID id, String name) {
        return new UserGroupResponseDTO(id, name);
    }
}
