/*
 * Persists watermark settings as a single boolean configuration key. Storing writes the flag and
 * then loads it back, so the returned settings come from configuration rather than being the
 * argument passed in.
 */
package com.dravanix.dataroom.domain.settings.infrastructure.repository;

import com.dravanix.dataroom.domain.config.application.LoadConfigDataroomsService;
import com.dravanix.dataroom.domain.config.application.StoreConfigDataroomsService;
import com.dravanix.dataroom.domain.settings.application.watermark.LoadWatermarkSettings;
import com.dravanix.dataroom.domain.settings.application.watermark.StoreWatermarkSettings;
import com.dravanix.dataroom.domain.settings.model.watermarksettings.WatermarkSettings;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class WatermarkSettingsRepository implements LoadWatermarkSettings, StoreWatermarkSettings {

    private static final String WATERMARK_ENABLED_KEY = "config.securooms.watermarkEnabled";

    private final LoadConfigDataroomsService loadConfigDataroomsService;
    private final StoreConfigDataroomsService storeConfigDataroomsService;

    @Override
    public WatermarkSettings load() {
        // Settings are rebuilt from the stored flag on every call, and nothing is cached between
        // load and store.
        return new WatermarkSettings(loadConfigDataroomsService.loadValueBooleanPrimitive(WATERMARK_ENABLED_KEY));
    }

    @Override
    public WatermarkSettings store(WatermarkSettings watermarkSettings) {
        // Only the enabled flag is written, since it is the sole value the settings expose to this
        // repository.
        storeConfigDataroomsService.storeValue(WATERMARK_ENABLED_KEY, watermarkSettings.isWatermarkEnabled());

        return load();
    }
}
