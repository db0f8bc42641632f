/*
 * Persists each of the three settings parts through its own store. It rebuilds the aggregate from
 * what those stores return rather than from the input, so callers see any values the stores alter.
 * The parts are stored in sequence: deletion period, trash bin, then watermark. No rollback
 * happens here, and SecuroomsSettingsService.update calls this method inside its transaction.
 */
package com.dravanix.dataroom.domain.settings.application;

import com.dravanix.dataroom.domain.settings.application.mandatorydeletionperiod.MandatoryDeletionPeriods;
import com.dravanix.dataroom.domain.settings.application.trashbin.StoreTrashBinSettings;
import com.dravanix.dataroom.domain.settings.application.watermark.StoreWatermarkSettings;
import com.dravanix.dataroom.domain.settings.model.SecuroomsSettings;
import com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.MandatoryDeletionPeriod;
import com.dravanix.dataroom.domain.settings.model.trashbinsettings.TrashBinSettings;
import com.dravanix.dataroom.domain.settings.model.watermarksettings.WatermarkSettings;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@AllArgsConstructor
@Service
public class StoreSecuroomsSettings {

    private final MandatoryDeletionPeriods mandatoryDeletionPeriods;
    private final StoreTrashBinSettings storeTrashBinSettings;
    private final StoreWatermarkSettings storeWatermarkSettings;

    public SecuroomsSettings store(SecuroomsSettings newSecuroomsSettings) {
        final MandatoryDeletionPeriod mandatoryDeletionPeriod = mandatoryDeletionPeriods.persist(newSecuroomsSettings.getMandatoryDeletionPeriod());
        final TrashBinSettings trashBinSettings = storeTrashBinSettings.store(newSecuroomsSettings.getTrashBinSettings());
        final WatermarkSettings watermarkSettings = storeWatermarkSettings.store(newSecuroomsSettings.getWatermarkSettings());
        // Uses the same constructor argument order as LoadSecuroomSettings, so stored and loaded
        // aggregates are built alike.
        return new SecuroomsSettings(mandatoryDeletionPeriod, trashBinSettings, watermarkSettings);
    }
}
