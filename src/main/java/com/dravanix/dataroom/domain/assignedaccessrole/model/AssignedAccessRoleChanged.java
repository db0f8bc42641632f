/*
 * Event contract for a role change, exposing the event id and time, the change time, the role and
 * dataroom ids, the role name and the assigning and from-user UUIDs.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

public interface AssignedAccessRoleChanged extends AssignedAccessRoleEvent {
    UUID getEventId();

    UniformPreciseTime getWhen();

    UniformPreciseTime getChangedOn();

    /**
     * Redeclared from AssignedAccessRoleEvent, whose default getAggregateId returns this same
     * value.
     */
    @Override
    UUID getAssignedAccessRoleId();

    UUID getAssignedBySecutransferUserId();

    UUID getInDataroomId();

    AccessRoleName getAccessRoleName();

    UUID getFromSecutransferUserId();
}
