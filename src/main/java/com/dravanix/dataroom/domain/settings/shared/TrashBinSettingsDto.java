/*
 * Trash bin on/off switch plus retention days; null days means the configured default applies.
 */
package com.dravanix.dataroom.domain.settings.shared;

public record TrashBinSettingsDto(boolean trashBinEnabled, Integer retentionPeriodInDays) {

}
