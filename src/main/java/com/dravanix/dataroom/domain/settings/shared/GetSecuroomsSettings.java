/*
 * Port through which services read the current SecuroomsSettingsDto.
 */
package com.dravanix.dataroom.domain.settings.shared;

public interface GetSecuroomsSettings {

    SecuroomsSettingsDto getSettings();
}
