/*
 * Immutable record that a role name was assigned to a user group under a parent. Only the static
 * factory can build it: the caller supplies the assignment time, and the factory stamps the
 * event's own creation time. Each instance also gets its own random event id.
 */
package com.dravanix.dataroom.domain.groupassignedaccessrole.model.events;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRoleId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AccessRoleAssignedToGroup implements GroupAssignedAccessRoleEvent {

    /**
     * Lombok leaves this initialized final field out of the generated constructor, so every
     * instance draws a fresh random id. Two events with identical data are therefore still unequal
     * under the generated equals.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    GroupAssignedAccessRoleId groupAssignedAccessRoleId;

    /**
     * The caller supplies this, so it may differ from when, which the factory sets to the moment
     * the event object is created.
     */
    @NonNull
    UniformPreciseTime assignedOn;

    @NonNull
    SecutransferUserId assignedByUser;

    @NonNull
    ParentId forParent;

    @NonNull
    AccessRoleName accessRoleName;

    @NonNull
    SecutransferUserGroupId toGroupId;

    /**
     * Arguments go to the private constructor in field declaration order, skipping eventId.
     * Lombok's null checks there throw NullPointerException if any argument is null.
     */
    public static AccessRoleAssignedToGroup now(final GroupAssignedAccessRoleId groupAssignedAccessRoleId,
                                                final UniformPreciseTime assignedOn,
                                                final SecutransferUserId assignedByUser,
                                                final ParentId forParentId,
                                                final AccessRoleName accessRoleName,
                                                final SecutransferUserGroupId toGroupId) {
        return new AccessRoleAssignedToGroup(UniformPreciseTime.now(), groupAssignedAccessRoleId, assignedOn,
                assignedByUser, forParentId, accessRoleName, toGroupId);
    }
}
