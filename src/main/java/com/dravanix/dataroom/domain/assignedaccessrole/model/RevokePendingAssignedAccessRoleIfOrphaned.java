/*
 * Revokes every pending role assignment recorded for an email address, with no existence check and
 * no paging. Each revocation event is passed to trigger, and the results are returned in lookup
 * order.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.user.domain.user.model.SecutransferUserEmail;

import java.util.List;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class RevokePendingAssignedAccessRoleIfOrphaned {
    private final PendingAssignedAccessRoles pendingAssignedAccessRoles;

    /**
     * An email with no pending roles produces an empty list.
     */
    public List<PendingAssignedAccessRole> revokeInvitation(SecutransferUserEmail secutransferUserEmail) {
          return pendingAssignedAccessRoles.findAllForEmail(secutransferUserEmail).stream()
                .map(this::revokeSinglePendingAssignedAccessRole)
                .map(pendingAssignedAccessRoles::trigger)
                .toList();
    }

    private PendingAssignedAccessRoleRevoked revokeSinglePendingAssignedAccessRole(PendingAssignedAccessRole pendingAssignedAccessRole) {
        return pendingAssignedAccessRole.revoke();
    }
}
