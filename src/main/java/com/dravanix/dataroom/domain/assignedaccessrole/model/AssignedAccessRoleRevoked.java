/*
 * Event contract for revoking an assigned role. Unlike the change event, it carries the original
 * assignment time instead of a change time, alongside the role, dataroom and user UUIDs.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

public interface AssignedAccessRoleRevoked extends AssignedAccessRoleEvent {
    UUID getEventId();

    UniformPreciseTime getWhen();

    @Override
    UUID getAssignedAccessRoleId();

    UUID getAssignedBySecutransferUserId();

    UUID getInDataroomId();

    AccessRoleName getAccessRoleName();

    UniformPreciseTime getAssignedOn();

    UUID getFromSecutransferUserId();
}
