/*
 * Marks domain events about a user's dataroom access and keys them by the UUID inside the user's
 * id.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

public interface UserDataroomAccessEvent extends DomainEvent {
    SecutransferUserId getUserId();

    default UUID getAggregateId() {
        return getUserId().getId();
    }
}
