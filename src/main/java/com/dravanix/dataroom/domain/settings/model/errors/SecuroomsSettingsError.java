/*
 * Reasons a settings change or configured value is rejected, returned as the Left of Either
 * results.
 */
package com.dravanix.dataroom.domain.settings.model.errors;

public enum SecuroomsSettingsError {
  INVALID_MANDATORY_DELETION_PERIOD,
  INVALID_MANDATORY_DELETION_PERIOD_CHANGE,
  INVALID_TRASH_BIN_SETTINGS_CHANGE,
  TRASH_BIN_RETENTION_PERIOD_EXCEEDS_MAX,
  INVALID_WATERMARK_SETTINGS_CHANGE,
  INVALID_SETTINGS_CHANGE,
}
