/*
 * Single condition in an if-then block: a constraint, an operator and a value, all three required.
 */
package com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.UUID;

/**
 * The value is a plain Object, so any JSON value deserializes into it, and only its nullness is
 * checked.
 */
public record RuleDTO(
        @Schema(description = "Server-generated ID, omit on create") UUID id,
        @NotNull IEERuleConstraint constraint,
        @NotNull IEERuleOperator operator,
        @NotNull @Schema(description = "Rule value. Must be non-null; use true for catch-all rules (ALL/ALWAYS).") Object value
) {
}
