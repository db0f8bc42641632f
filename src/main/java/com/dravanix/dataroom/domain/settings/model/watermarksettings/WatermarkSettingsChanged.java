/*
 * Marker type grouping watermark events under the general settings-change type.
 */
package com.dravanix.dataroom.domain.settings.model.watermarksettings;

import com.dravanix.dataroom.domain.settings.model.SecuroomsSettingsChanged;

public interface WatermarkSettingsChanged extends SecuroomsSettingsChanged {
}
