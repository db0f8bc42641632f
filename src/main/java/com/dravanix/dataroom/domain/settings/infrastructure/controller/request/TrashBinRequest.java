/*
 * Trash bin section: an on/off switch plus an optional retention period in days, at least 1 when
 * given, which the mapper may replace.
 */
package com.dravanix.dataroom.domain.settings.infrastructure.controller.request;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonInclude;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

public record TrashBinRequest (
        @NotNull
        boolean enabled,
        @JsonInclude(NON_NULL)
        @Min(1)
        Integer retentionPeriodInDays
){
}
