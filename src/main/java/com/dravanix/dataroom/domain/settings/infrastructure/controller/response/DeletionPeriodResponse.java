/*
 * Turns a mandatory deletion period into a response body holding its length in days.
 */
package com.dravanix.dataroom.domain.settings.infrastructure.controller.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.MandatoryDeletionPeriod;

public record DeletionPeriodResponse(
    @JsonInclude(JsonInclude.Include.NON_NULL)
    Integer mandatoryDeletionPeriodDays
) {

    public static DeletionPeriodResponse from(MandatoryDeletionPeriod mandatoryDeletionPeriod) {
        // An empty period gives a null field, which NON_NULL then drops from the JSON entirely.
        return mandatoryDeletionPeriod
            .getMandatoryDeletionPeriod()
            .map(DeletionPeriodResponse::new)
            .orElse(new DeletionPeriodResponse(null));
    }
}
