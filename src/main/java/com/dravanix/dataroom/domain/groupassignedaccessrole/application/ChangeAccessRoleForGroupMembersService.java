/*
 * Propagates a group's current role on one target to every individual and pending access role
 * derived from that group there. The stored group assignment is read first and is the only source
 * of the role; then both member repositories are updated in bulk within one transaction, and each
 * count is logged.
 */
package com.dravanix.dataroom.domain.groupassignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoles;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRole;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRoles;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Rewrites the role of every member's access role derived from a group, both assigned and
 * pending, to the current role of the group's {@code GroupAssignedAccessRole} on the
 * same target.
 */
@Log4j2
@Service
@RequiredArgsConstructor
public class ChangeAccessRoleForGroupMembersService {

    /**
     * Assigned and pending roles live in separate repositories, each updated with its own bulk
     * call.
     */
    private final AssignedAccessRoles assignedAccessRoles;
    private final PendingAssignedAccessRoles pendingAssignedAccessRoles;
    private final GroupAssignedAccessRoles groupAssignedAccessRoles;

    /**
     * Sets every access role derived from {@code groupId} in {@code parent} to the role of
     * the group's {@code GroupAssignedAccessRole} in that parent. A missing
     * {@code GroupAssignedAccessRole} is a silent no-op.
     */
    @Transactional
    public void changeRoleForAllMembersOf(final SecutransferUserGroupId groupId, final ParentId parent) {
        // The role is read from the stored assignment rather than passed in, so the group's new
        // role must already be saved when this runs.
        final Optional<GroupAssignedAccessRole> groupAssignedAccessRole = groupAssignedAccessRoles
                .findForGroupInParent(groupId, parent);
        if (groupAssignedAccessRole.isEmpty()) {
            return;
        }
        final AccessRoleName newRole = groupAssignedAccessRole.get().getAccessRoleName();
        // Used only as a label for the log lines: folder targets show the folder id, and all
        // others show the dataroom id.
        final String cascadeTarget = parent.isFolder()
                ? "folder [" + parent.getFolder().getId() + "]"
                : "dataroom [" + parent.getInDataroomId().getId() + "]";
        // A count of zero is not treated as an error; it only shows up in the log.
        final int assignedUpdatedCount = assignedAccessRoles.updateAllDerivedFromGroup(groupId, parent, newRole);

        log.info("Updated {} derived assigned access roles for group [{}] on {} to {}",
                assignedUpdatedCount, groupId.getId(), cascadeTarget, newRole);

        // Pending roles get the same role in a second, independent bulk update.
        final int pendingUpdatedCount = pendingAssignedAccessRoles.updateAllDerivedFromGroup(groupId, parent, newRole);
        log.info("Updated {} derived pending access roles for group [{}] on {} to {}",
                pendingUpdatedCount, groupId.getId(), cascadeTarget, newRole);
    }
}
