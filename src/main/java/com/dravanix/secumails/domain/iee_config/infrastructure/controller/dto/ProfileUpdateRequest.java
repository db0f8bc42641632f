/*
 * Body for profile update, shaped like ProfileCreateRequest; only ruleConfiguration is validated,
 * cascading into its blocks.
 */
package com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Set;
import java.util.UUID;

@Schema(name = "IEEProfileUpdateRequest")
public record ProfileUpdateRequest(
        String name,
        Set<UUID> userGroups,
        @Valid RuleConfigurationDTO ruleConfiguration
) {
}
