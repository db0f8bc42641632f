/*
 * When a user is deleted, revokes the pending access-role invitation sent to them, looked up by
 * the deleted user's email rather than their id.
 */
package com.dravanix.dataroom.domain.access.infrastructure.listener.userchanged;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.assignedaccessrole.model.RevokePendingAssignedAccessRoleIfOrphaned;
import com.dravanix.user.domain.user.model.SecutransferUserDeleted;

import lombok.AllArgsConstructor;

import org.springframework.transaction.event.TransactionalEventListener;

@AllArgsConstructor
public class RevokePendingAssignedAccessRolesIfOrphanedListener {

    private final RevokePendingAssignedAccessRoleIfOrphaned revokePendingAssignedAccessRoleIfOrphaned;

    @DataroomAsync
    @TransactionalEventListener(fallbackExecution = true)
    public void revokePendingAssignedAccessRolesIfOrphaned(SecutransferUserDeleted secutransferUserDeleted) {
        revokePendingAssignedAccessRoleIfOrphaned.revokeInvitation(secutransferUserDeleted.getSecutransferUserEmail());
    }
}
