/*
 * Holds the input for creating a profile: a name, user groups referenced only by UUID, and a set
 * of configuration entries.
 */
package com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto;

import java.util.Set;
import java.util.UUID;

public record ProfileCreateRequest(
        String name,
        Set<UUID> userGroups,
        Set<ConfigurationDTO> configurations
) {
}
