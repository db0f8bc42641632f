/*
 * Body for profile creation; groups are bare UUIDs, and only ruleConfiguration is validated,
 * cascading into its blocks.
 */
package com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Set;
import java.util.UUID;

@Schema(name = "IEEProfileCreateRequest")
public record ProfileCreateRequest(
        String name,
        Set<UUID> userGroups,
        @Valid RuleConfigurationDTO ruleConfiguration
) {
}
