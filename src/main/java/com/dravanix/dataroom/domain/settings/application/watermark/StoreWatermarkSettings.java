/*
 * Port that saves watermark settings and hands a WatermarkSettings result back to the caller.
 */
package com.dravanix.dataroom.domain.settings.application.watermark;

import com.dravanix.dataroom.domain.settings.model.watermarksettings.WatermarkSettings;

public interface StoreWatermarkSettings {

    WatermarkSettings store(WatermarkSettings watermarkSettings);
}
