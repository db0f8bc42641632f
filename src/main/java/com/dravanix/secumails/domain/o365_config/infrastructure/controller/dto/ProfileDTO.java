/*
 * Describes a stored profile whose user groups are id-only UserGroupDTOs, whose configurations
 * keep list order, and whose creation and update times are UniformPreciseTime values.
 */
package com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.List;
import java.util.Set;
import java.util.UUID;

public record ProfileDTO(
        UUID id,
        String name,
        Set<UserGroupDTO> userGroups,
        List<ConfigurationDTO> configurations,
        UniformPreciseTime createdAt,
        UniformPreciseTime updatedAt) {
}
