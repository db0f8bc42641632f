/*
 * Builds the combined settings response from the domain settings, nesting one response each for
 * the deletion period, the trash bin and the watermark.
 */
package com.dravanix.dataroom.domain.settings.infrastructure.controller.response;

import com.dravanix.dataroom.domain.settings.model.SecuroomsSettings;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

public record SecuroomsSettingsResponse(
    @Valid
    @NotNull
    DeletionPeriodResponse deletionPeriod,
    @Valid
    @NotNull
    TrashBinResponse trashBin,
    @Valid
    @NotNull
    WatermarkResponse watermark
) {

    public static SecuroomsSettingsResponse fromSecuroomsSettings(SecuroomsSettings securoomsSettings) {
        return new SecuroomsSettingsResponse(
            DeletionPeriodResponse.from(securoomsSettings.getMandatoryDeletionPeriod()),
            TrashBinResponse.from(securoomsSettings.getTrashBinSettings()),
            WatermarkResponse.from(securoomsSettings.getWatermarkSettings())
        );
    }
}
