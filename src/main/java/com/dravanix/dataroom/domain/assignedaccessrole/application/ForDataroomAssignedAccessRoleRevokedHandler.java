/*
 * Publishes `AllAccessesOfUserToDataroomRevoked` when a user has no assigned access roles left in
 * a dataroom. The raw UUIDs become typed ids, the user's remaining roles there are looked up, and
 * the event is published only if that lookup is empty.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AllAccessesOfUserToDataroomRevoked;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class ForDataroomAssignedAccessRoleRevokedHandler {

    private final AssignedAccessRoles assignedAccessRoles;
    private final DomainEventPublisher domainEventPublisher;

    /**
     * Meant to run after a revocation has been applied. If any role remains, including one that
     * has not been removed yet, nothing is published.
     */
    public void handle(UUID fromSecutransferUserUUId, UUID inDataroomId) {
        DataroomId id = DataroomId.from(inDataroomId);
        SecutransferUserId userId = SecutransferUserId.from(fromSecutransferUserUUId);
        if (checkIfNoAssignedAccessRolesLeft(id, userId)) {
            domainEventPublisher.publish(AllAccessesOfUserToDataroomRevoked.now(userId, id));
        }
    }

    private boolean checkIfNoAssignedAccessRolesLeft(DataroomId dataroomId, SecutransferUserId fromSecutransferUserId) {
        return assignedAccessRoles
            .findForSecutransferUserForDataroom(dataroomId, fromSecutransferUserId)
            .isEmpty();
    }
}
