/*
 * Immutable record that a group's role assignment under a parent was withdrawn. It carries the
 * role name and the group, so consumers need not look up the removed assignment. Unlike the
 * assigned and changed events, it records no acting user. Creation goes only through the static
 * factory, which stamps the current time.
 */
package com.dravanix.dataroom.domain.groupassignedaccessrole.model.events;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRoleId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AccessRoleForGroupRevoked implements GroupAssignedAccessRoleEvent {

    /**
     * Initialized here, so Lombok omits it from the constructor and each instance receives its own
     * random id.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    GroupAssignedAccessRoleId groupAssignedAccessRoleId;

    @NonNull
    ParentId forParent;

    @NonNull
    AccessRoleName accessRoleName;

    @NonNull
    SecutransferUserGroupId toGroupId;

    /**
     * Any null argument makes the generated constructor throw NullPointerException.
     */
    public static AccessRoleForGroupRevoked now(final GroupAssignedAccessRoleId groupAssignedAccessRoleId,
                                                final ParentId forParentId,
                                                final AccessRoleName accessRoleName,
                                                final SecutransferUserGroupId toGroupId) {
        return new AccessRoleForGroupRevoked(UniformPreciseTime.now(),
                groupAssignedAccessRoleId, forParentId, accessRoleName, toGroupId);
    }
}
