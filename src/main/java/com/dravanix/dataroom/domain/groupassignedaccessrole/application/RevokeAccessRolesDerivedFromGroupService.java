/*
 * Removes the per-member effects of a group's access on one target. Each derived assigned role and
 * each derived pending role is revoked through its own revoke method, and the result is passed
 * back to its repository through trigger. Both kinds are handled in one transaction, assigned
 * roles first.
 */
package com.dravanix.dataroom.domain.groupassignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoles;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Revokes the individual and pending access roles that were derived from a group on a
 * target.
 */
@Log4j2
@Service
@RequiredArgsConstructor
public class RevokeAccessRolesDerivedFromGroupService {
    
    private final AssignedAccessRoles assignedAccessRoles;
    private final PendingAssignedAccessRoles pendingAssignedAccessRoles;

    /**
     * Revokes every {@code AssignedAccessRole} and every {@code PendingAssignedAccessRole}
     * derived from {@code groupId} on {@code forParent}.
     */
    @Transactional
    public void revokeAllDerivedFrom(final SecutransferUserGroupId groupId, final ParentId forParent) {
        // The full list is loaded before revoking, so the logged count equals the number of
        // revocations; an empty list revokes nothing.
        final List<AssignedAccessRole> derivedAssignedRoles = assignedAccessRoles.findAllDerivedFromGroup(groupId, forParent);
        derivedAssignedRoles.forEach(assignedAccessRole ->
                assignedAccessRoles.trigger(assignedAccessRole.revoke()));
        log.info("Revoked {} individual access roles derived from group [{}] on {}",
                derivedAssignedRoles.size(), groupId.getId(), forParent);

        // Pending roles go through the same load, revoke and trigger steps and are counted
        // separately.
        final List<PendingAssignedAccessRole> directPendingRoles =
                pendingAssignedAccessRoles.findAllDerivedFromGroup(groupId, forParent);
        directPendingRoles.forEach(pendingRole ->
                pendingAssignedAccessRoles.trigger(pendingRole.revoke()));
        log.info("Revoked {} pending access roles derived from group [{}] on {}",
                directPendingRoles.size(), groupId.getId(), forParent);
    }
}
