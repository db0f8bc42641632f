/*
 * Dataroom settings grouped into sections and returned whole by GetSecuroomsSettings.
 */
package com.dravanix.dataroom.domain.settings.shared;

public record SecuroomsSettingsDto(
    MandatoryDeletionPeriodDto mandatoryDeletionPeriod,
    TrashBinSettingsDto trashBinSettings,
    WatermarkSettingsDto watermarkSettings) {

}
