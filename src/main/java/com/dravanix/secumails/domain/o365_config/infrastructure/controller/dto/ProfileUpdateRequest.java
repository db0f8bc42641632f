/*
 * Holds the fields for changing an existing profile and has the same shape as
 * ProfileCreateRequest.
 */
package com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto;

import java.util.Set;
import java.util.UUID;

public record ProfileUpdateRequest(
        String name,
        Set<UUID> userGroups,
        Set<ConfigurationDTO> configurations) {
}
