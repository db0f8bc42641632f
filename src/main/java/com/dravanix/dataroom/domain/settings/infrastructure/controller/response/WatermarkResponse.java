/*
 * Exposes only whether watermarking is enabled, copied from the watermark settings by the static
 * factory.
 */
package com.dravanix.dataroom.domain.settings.infrastructure.controller.response;

import com.dravanix.dataroom.domain.settings.model.watermarksettings.WatermarkSettings;

import jakarta.validation.constraints.NotNull;

public record WatermarkResponse(
    @NotNull
    boolean enabled
) {

    public static WatermarkResponse from(WatermarkSettings watermarkSettings) {
        return new WatermarkResponse(watermarkSettings.isWatermarkEnabled());
    }
}
