/*
 * Domain event for any settings change, carrying the user who made it.
 */
package com.dravanix.dataroom.domain.settings.model;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.domain.commons.model.DomainEvent;

public interface SecuroomsSettingsChanged extends DomainEvent {
  UserActor getActor();
}
