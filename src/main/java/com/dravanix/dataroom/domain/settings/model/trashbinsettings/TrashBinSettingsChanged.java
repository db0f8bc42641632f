package com.dravanix.dataroom.domain.settings.model.trashbinsettings;

import com.dravanix.dataroom.domain.settings.model.SecuroomsSettingsChanged;

/*
Marker interface defining that this event affects TrashBinSettings
 */
public interface TrashBinSettingsChanged extends SecuroomsSettingsChanged {
}
