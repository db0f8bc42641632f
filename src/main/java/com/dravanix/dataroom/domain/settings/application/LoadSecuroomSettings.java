/*
 * Builds the complete settings aggregate by loading its three parts, each from its own source: the
 * mandatory deletion period, the trash bin settings and the watermark settings. They are combined
 * in that constructor order. Nothing is cached, so every call reloads all three parts.
 */
package com.dravanix.dataroom.domain.settings.application;

import com.dravanix.dataroom.domain.settings.application.mandatorydeletionperiod.MandatoryDeletionPeriods;
import com.dravanix.dataroom.domain.settings.application.trashbin.LoadTrashBinSettings;
import com.dravanix.dataroom.domain.settings.application.watermark.LoadWatermarkSettings;
import com.dravanix.dataroom.domain.settings.model.SecuroomsSettings;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@AllArgsConstructor
@Service
public class LoadSecuroomSettings {

    private final MandatoryDeletionPeriods mandatoryDeletionPeriods;
    private final LoadTrashBinSettings loadTrashBinSettings;
    private final LoadWatermarkSettings loadWatermarkSettings;

    /**
     * Each call returns a new aggregate from current data.
     */
    public SecuroomsSettings load() {
        return new SecuroomsSettings(
                mandatoryDeletionPeriods.load(),
                loadTrashBinSettings.load(),
                loadWatermarkSettings.load()
        );
    }

}
