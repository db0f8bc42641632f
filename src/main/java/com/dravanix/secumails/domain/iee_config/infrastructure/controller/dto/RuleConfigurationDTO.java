/*
 * Rule configuration of a profile, chosen by type: either one constant value or a list of if-then
 * blocks.
 */
package com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.AssertTrue;
import jakarta.validation.constraints.NotNull;

import java.util.List;

public record RuleConfigurationDTO(
        @NotNull RuleConfigurationType type,
        @Schema(description = "Required when type=CONSTANT. Must be null when type=IF_THEN.") String value,
        @Schema(description = "Required and non-empty when type=IF_THEN. Must be null when type=CONSTANT.") List<@Valid @NotNull IfThenBlockDTO> blocks
) {
    /**
     * This is checked as a bean-validation property; JsonIgnore keeps it out of serialized JSON.
     */
    @AssertTrue(message = "value is required for CONSTANT and blocks must be empty; blocks is required and non-empty for IF_THEN and value must be null")
    @io.swagger.v3.oas.annotations.media.Schema(hidden = true)
    @JsonIgnore
    public boolean isConfigurationShapeValid() {
        // A missing type is reported by the @NotNull on type, so this check passes rather than
        // adding a second error.
        if (type == null) return true;
        return switch (type) {
            // CONSTANT needs a non-blank value, and blocks may be null or empty. For example,
            // value "x" with blocks [] passes.
            case CONSTANT -> value != null && !value.isBlank() && (blocks == null || blocks.isEmpty());
            // IF_THEN needs at least one block and a null value, so any value string, even a blank
            // one, fails.
            case IF_THEN -> blocks != null && !blocks.isEmpty() && value == null;
        };
    }
}
