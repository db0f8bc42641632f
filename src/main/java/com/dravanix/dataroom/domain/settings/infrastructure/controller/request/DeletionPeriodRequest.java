/*
 * Deletion period section: a null day count passes validation and maps to no period, and any count
 * that is given must be at least 1.
 */
package com.dravanix.dataroom.domain.settings.infrastructure.controller.request;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonInclude;

import jakarta.validation.constraints.Min;

public record DeletionPeriodRequest(
        @JsonInclude(NON_NULL)
        @Min(1)
        Integer mandatoryDeletionPeriodDays
) {
}
