/*
 * Describes the data every role-assignment event carries: who assigned which role to whom, in
 * which dataroom and when, with the ids held as raw UUIDs.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;

import java.util.Optional;
import java.util.UUID;

public interface AccessRoleAssigned extends AssignedAccessRoleEvent
{

    UUID getAssignedBySecutransferUserId();
    UniformPreciseTime getAssignedOn();
    UUID getInDataroomId();
    UUID getToSecutransferUserId();
    AccessRoleName getAccessRoleName();

    /**
     * Implementations that do not override this report no source group.
     */
    default Optional<SecutransferUserGroupId> getDerivedFromGroupId() {
        return Optional.empty();
    }

}
