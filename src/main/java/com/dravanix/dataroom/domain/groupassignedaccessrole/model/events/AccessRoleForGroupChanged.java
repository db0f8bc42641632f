/*
 * Immutable record that the role name of an existing group assignment was replaced. It keeps both
 * the previous and the new name so a consumer can see the transition. Only the static factory
 * constructs it: the factory sets the event time to now, and the field initializer below assigns a
 * random id.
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
public class AccessRoleForGroupChanged implements GroupAssignedAccessRoleEvent {

    /**
     * Because it is initialized here, this field is excluded from the generated constructor, so it
     * is fresh per instance rather than passed in.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    GroupAssignedAccessRoleId groupAssignedAccessRoleId;
    @NonNull
    SecutransferUserId changedByUser;

    /**
     * Nothing here requires it to differ from accessRoleName, so an event where both names are
     * equal is accepted.
     */
    @NonNull
    AccessRoleName previousAccessRoleName;

    @NonNull
    AccessRoleName accessRoleName;

    @NonNull
    ParentId forParent;

    @NonNull
    SecutransferUserGroupId toGroupId;

    /**
     * Arguments are passed by position in field declaration order. Swapping previousAccessRoleName
     * and accessRoleName would still compile because both share a type, so the order must be kept.
     * Any null argument causes a NullPointerException.
     */
    public static AccessRoleForGroupChanged now(final GroupAssignedAccessRoleId groupAssignedAccessRoleId,
                                                final SecutransferUserId changedByUser,
                                                final AccessRoleName previousAccessRoleName,
                                                final AccessRoleName accessRoleName,
                                                final ParentId forParentId,
                                                final SecutransferUserGroupId toGroupId) {
        return new AccessRoleForGroupChanged(UniformPreciseTime.now(),
                groupAssignedAccessRoleId, changedByUser, previousAccessRoleName, accessRoleName, forParentId, toGroupId);
    }
}
