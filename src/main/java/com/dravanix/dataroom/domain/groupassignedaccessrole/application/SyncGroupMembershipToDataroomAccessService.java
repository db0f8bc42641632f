/*
 * Keeps access derived from a group in step with that group's membership. When a user joins, every
 * role the group holds is passed to another service to assign to that user. When a user leaves,
 * the individual roles and the email-keyed pending roles derived from that group for the user are
 * revoked. Both methods return early when the group holds no access. Both throw
 * IllegalStateException when the user cannot be found, which rolls back the surrounding
 * transaction.
 */
package com.dravanix.dataroom.domain.groupassignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoles;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRoles;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Log4j2
@Service
@AllArgsConstructor
public class SyncGroupMembershipToDataroomAccessService {
    private final GroupAssignedAccessRoles groupAssignedAccessRoles;
    private final AssignAccessRoleToGroupMembersService assignAccessRoleToGroupMembersService;
    private final AssignedAccessRoles assignedAccessRoles;
    private final PendingAssignedAccessRoles pendingAssignedAccessRoles;
    private final SecutransferUsers secutransferUsers;

    @Transactional
    public void grantGroupAccessTo(SecutransferUserGroupId groupId, SecutransferUserId userId) {
        var groupRoles = groupAssignedAccessRoles.findAllForGroup(groupId);

        // The return comes before the user lookup, so a missing user raises no error when the
        // group grants nothing.
        if (groupRoles.isEmpty()) {
            log.debug("Group [{}] holds no dataroom access; nothing to grant for newly added user [{}]",
                    groupId.getId(), userId.getId());
            return;
        }
        var user = secutransferUsers.findBy(userId)
                .orElseThrow(() -> new IllegalStateException("User " + userId.getId() + " not found while propagating addition to group " + groupId.getId()));
        log.info("Propagating addition of user [{}] to group [{}] across {} target(s)",
                userId.getId(), groupId.getId(), groupRoles.size());
        // The loaded group roles are passed along, so the assigning service works from this
        // snapshot rather than reading them again.
        assignAccessRoleToGroupMembersService.assignMemberToTargets(groupId, user, groupRoles);
    }

    @Transactional
    public void revokeGroupAccessFrom(SecutransferUserGroupId groupId, SecutransferUserId userId) {
        // An existence check is enough here. Revocation does not need the group's roles, because
        // the lookups below go by group and user.
        if (!groupAssignedAccessRoles.existsForGroup(groupId)) {
            log.debug("Group [{}] holds no dataroom access; nothing to revoke for removed user [{}]",
                    groupId.getId(), userId.getId());
            return;
        }
        var user = secutransferUsers.findBy(userId)
                .orElseThrow(() -> new IllegalStateException("User " + userId.getId() + " not found while propagating removal from group " + groupId.getId()));

        var individualRoles = assignedAccessRoles.findAllDerivedFromGroupForUser(groupId, userId);
        // Only roles recorded as derived from this group are revoked, so the user keeps roles
        // granted directly or through other groups.
        individualRoles.forEach(role -> assignedAccessRoles.trigger(role.revoke()));

        // Pending roles are matched by the user's email, not id, so the user record must be loaded
        // first.
        var pendingRoles = pendingAssignedAccessRoles.findAllDerivedFromGroupForUser(groupId, user.getEmail());
        pendingRoles.forEach(role -> pendingAssignedAccessRoles.trigger(role.revoke()));

        log.info("Revoked {} individual and {} pending access role(s) derived from group [{}] for user [{}]",
                individualRoles.size(), pendingRoles.size(), groupId.getId(), userId.getId());
    }
}
