/*
 * Profile as returned by create and update, with each user group reduced to an id-only
 * UserGroupDTO, plus the rule configuration and creation and update times.
 */
package com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Set;
import java.util.UUID;

@Schema(name = "IEEProfileDTO")
public record ProfileDTO(
        UUID id,
        String name,
        Set<UserGroupDTO> userGroups,
        RuleConfigurationDTO ruleConfiguration,
        UniformPreciseTime createdAt,
        UniformPreciseTime updatedAt
) {
}
