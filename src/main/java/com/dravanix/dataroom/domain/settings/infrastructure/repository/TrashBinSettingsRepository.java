/*
 * Reads and writes trash bin settings kept under several configuration keys: an enabled flag, a
 * current retention period, and a default and a maximum that are only read here. Loading resolves
 * the retention period only when the flag is on, and storing reloads afterwards so callers get the
 * settings as resolved on read.
 */
package com.dravanix.dataroom.domain.settings.infrastructure.repository;

import com.dravanix.dataroom.domain.config.application.LoadConfigDataroomsService;
import com.dravanix.dataroom.domain.config.application.StoreConfigDataroomsService;
import com.dravanix.dataroom.domain.settings.application.trashbin.LoadTrashBinRetentionPeriodMax;
import com.dravanix.dataroom.domain.settings.application.trashbin.LoadTrashBinSettings;
import com.dravanix.dataroom.domain.settings.application.trashbin.StoreTrashBinSettings;
import com.dravanix.dataroom.domain.settings.model.trashbinsettings.TrashBinSettings;
import com.dravanix.dataroom.domain.settings.model.trashbinsettings.TrashBinSettingsDisabled;
import com.dravanix.dataroom.domain.settings.model.trashbinsettings.TrashBinSettingsEnabled;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class TrashBinSettingsRepository implements LoadTrashBinSettings, StoreTrashBinSettings, LoadTrashBinRetentionPeriodMax {

    private static final String TRASH_BIN_ENABLED_KEY = "config.securooms.trashBinEnabled";
    private static final String TRASH_BIN_CURRENT_RETENTION_PERIOD_KEY = "config.securooms.trashBinRetentionPeriod.currentValue";
    private static final String TRASH_BIN_DEFAULT_RETENTION_PERIOD_KEY = "config.securooms.trashBinRetentionPeriod.defaultValue";
    private static final String TRASH_BIN_MAX_RETENTION_PERIOD_KEY = "config.securooms.trashBinRetentionPeriod.maxValue";
    /**
     * A current retention period equal to this is treated like a missing one and replaced by the
     * default.
     */
    private static final int UNSET_CONFIG_VALUE = -1;

    private final LoadConfigDataroomsService loadConfigDataroomsService;
    private final StoreConfigDataroomsService storeConfigDataroomsService;

    @Override
    public TrashBinSettings load() {
        // Retention keys are not read at all when the flag is off.
        if (!loadConfigDataroomsService.loadValueBooleanPrimitive(TRASH_BIN_ENABLED_KEY)) {
            return new TrashBinSettingsDisabled();
        }

        // The resolved period is validated by TrashBinSettingsEnabled, and an invalid configured
        // value fails loading with an IllegalStateException carrying the error.
        return TrashBinSettingsEnabled.fromConfigurationSettingValue(loadRetentionPeriodInDays())
            .getOrElseThrow(e -> new IllegalStateException("Configured trash bin retention period is invalid: " + e));
    }

    private Integer loadRetentionPeriodInDays() {
        final Integer currentValue = loadConfigDataroomsService.loadValueInt(TRASH_BIN_CURRENT_RETENTION_PERIOD_KEY);
        // Example: a current value of -1 with a default of 30 yields 30, while a current value of
        // 14 yields 14 and the default is never read.
        if (currentValue == null || currentValue == UNSET_CONFIG_VALUE) {
            return loadConfigDataroomsService.loadValueIntPrimitive(TRASH_BIN_DEFAULT_RETENTION_PERIOD_KEY);
        }
        return currentValue;
    }

    @Override
    public TrashBinSettings store(TrashBinSettings trashBinSettings) {
        storeConfigDataroomsService.storeValue(TRASH_BIN_ENABLED_KEY, trashBinSettings.isTrashBinEnabled());
        // Settings without a retention period remove the current key, so a later load uses the
        // default if the removed key reads back as null or -1.
        trashBinSettings.getRetentionPeriodInDays().ifPresentOrElse(
            retentionPeriodInDays -> storeConfigDataroomsService.storeValue(TRASH_BIN_CURRENT_RETENTION_PERIOD_KEY, retentionPeriodInDays),
            () -> storeConfigDataroomsService.removeValue(TRASH_BIN_CURRENT_RETENTION_PERIOD_KEY)
        );

        return load();
    }

    @Override
    public int loadMaxRetentionPeriodInDays() {
        return loadConfigDataroomsService.loadValueIntPrimitive(TRASH_BIN_MAX_RETENTION_PERIOD_KEY);
    }
}
