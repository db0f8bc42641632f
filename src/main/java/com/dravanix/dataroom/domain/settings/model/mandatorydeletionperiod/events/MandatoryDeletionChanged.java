package com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.events;

import com.dravanix.dataroom.domain.settings.model.SecuroomsSettingsChanged;

/*
Marker interface defining that this event affects MandatoryDeletionPeriod
 */
public interface MandatoryDeletionChanged extends SecuroomsSettingsChanged {
}
