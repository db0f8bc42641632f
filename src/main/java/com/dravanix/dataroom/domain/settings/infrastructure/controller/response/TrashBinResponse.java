/*
 * Maps trash bin settings to a response with the enabled flag and, when present, the retention
 * period in days.
 */
package com.dravanix.dataroom.domain.settings.infrastructure.controller.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dravanix.dataroom.domain.settings.model.trashbinsettings.TrashBinSettings;

import jakarta.validation.constraints.NotNull;

public record TrashBinResponse(
    @NotNull
    boolean enabled,
    @JsonInclude(JsonInclude.Include.NON_NULL)
    Integer retentionPeriodInDays
) {

    public static TrashBinResponse from(TrashBinSettings trashBinSettings) {
        // An absent retention period becomes null, so NON_NULL omits it from the JSON.
        return new TrashBinResponse(
            trashBinSettings.isTrashBinEnabled(),
            trashBinSettings.getRetentionPeriodInDays().orElse(null)
        );
    }
}
