/*
 * Profile as returned by the list and get endpoints; it has the same fields as ProfileDTO, except
 * that each user group carries its name beside its id.
 */
package com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Set;
import java.util.UUID;

@Schema(name = "IEEProfileResponseDTO")
public record ProfileResponseDTO(
        UUID id,
        String name,
        Set<UserGroupResponseDTO> userGroups,
        RuleConfigurationDTO ruleConfiguration,
        UniformPreciseTime createdAt,
        UniformPreciseTime updatedAt
) {
}
