/*
 * Settings section holding the single watermark on/off switch.
 */
package com.dravanix.dataroom.domain.settings.shared;

public record WatermarkSettingsDto(boolean watermarkEnabled) {

}
