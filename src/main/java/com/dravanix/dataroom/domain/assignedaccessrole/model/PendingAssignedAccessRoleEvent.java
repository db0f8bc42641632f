/*
 * Domain event contract for pending access role invitations. It derives the typed id and the
 * aggregate id from one UUID, and by default reports no source group.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;

import java.util.Optional;
import java.util.UUID;

public interface PendingAssignedAccessRoleEvent extends DomainEvent {
    /**
     * Wraps the raw UUID each time it is called; the typed id is not stored.
     */
    default PendingAssignedAccessRoleId pendingAssignedAccessRoleId() {
        return PendingAssignedAccessRoleId.from(getPendingAssignedAccessRoleId());
    }

    UUID getPendingAssignedAccessRoleId();

    /**
     * The aggregate id and the pending role id are the same UUID, so events group under their
     * invitation.
     */
    @Override
    default UUID getAggregateId() {
        return getPendingAssignedAccessRoleId();
    }

    /**
     * If this access role is derived from a group, return the group it was derived from.
     */
    default Optional<SecutransferUserGroupId> getDerivedFromGroupId() {
        // Events that do not override this report no source group, even when the invitation was
        // group-derived.
        return Optional.empty();
    }
}
