/*
 * Matches ProfileDTO field for field, except that each user group is a UserGroupResponseDTO, which
 * carries the group's name alongside its UUID.
 */
package com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.List;
import java.util.Set;
import java.util.UUID;

public record ProfileResponseDTO(
        UUID id,
        String name,
        Set<UserGroupResponseDTO> userGroups,
        List<ConfigurationDTO> configurations,
        UniformPreciseTime createdAt,
        UniformPreciseTime updatedAt) {
}
