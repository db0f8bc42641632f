/*
 * Port that reads the watermark settings currently held.
 */
package com.dravanix.dataroom.domain.settings.application.watermark;

import com.dravanix.dataroom.domain.settings.model.watermarksettings.WatermarkSettings;

public interface LoadWatermarkSettings {

    WatermarkSettings load();
}
