/*
 * Spring service exposing the settings to other modules as a DTO: every call loads the domain
 * settings through LoadSecuroomSettings and converts them with toDto, and the class keeps no state
 * of its own.
 */
package com.dravanix.dataroom.domain.settings.infrastructure;

import com.dravanix.dataroom.domain.settings.application.LoadSecuroomSettings;
import com.dravanix.dataroom.domain.settings.shared.GetSecuroomsSettings;
import com.dravanix.dataroom.domain.settings.shared.SecuroomsSettingsDto;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class GetSecuroomsSettingsImpl implements GetSecuroomsSettings {

    private final LoadSecuroomSettings loadSecuroomSettings;

    @Override
    public SecuroomsSettingsDto getSettings() {
        return loadSecuroomSettings.load().toDto();
    }
}
