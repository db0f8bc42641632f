/*
 * One block of an IF_THEN rule configuration, holding its position, its then-action and the rules
 * it groups.
 */
package com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.PositiveOrZero;

import java.util.List;
import java.util.UUID;

/**
 * Bean validation rejects a negative orderNumber, a missing thenAction, an empty or null rules
 * list, and null entries, and it cascades into each RuleDTO.
 */
public record IfThenBlockDTO(
        @Schema(description = "Server-generated ID, omit on create") UUID id,
        @PositiveOrZero int orderNumber,
        @NotNull IEEThenAction thenAction,
        @NotEmpty List<@Valid @NotNull RuleDTO> rules
) {
}
