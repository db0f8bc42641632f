/*
 * Carries one group's result from a successful batch assignment back to the caller, and the
 * previous role also serves as the marker for a new grant versus a changed one.
 */
package com.dravanix.dataroom.domain.groupassignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;

/**
 * One per-group result of a successful group assignment: the group the role was assigned to, the
 * {@link AccessRoleName} it now holds on the target, and the role it held <em>before</em> the
 * assignment (or {@code null} when it was newly assigned).
 *
 * @param groupId             the group the role was assigned to
 * @param newAccessRoleName   the {@code AccessRoleName} the group holds on the target after the assignment
 * @param previousAccessRoleName the role the group held before the assignment, or {@code null} for a new grant
 */
public record GroupAccessRoleAssignmentOutcome(
    SecutransferUserGroupId groupId,
    AccessRoleName newAccessRoleName,
    AccessRoleName previousAccessRoleName
) {

    /** {@code true} when the group had already held a role on the target (a role change, not a first invitation). */
    public boolean isChange() {
        // A null previous role is the only sign of a first grant, e.g. (g, Y, null) gives false
        // and (g, Y, X) gives true.
        return previousAccessRoleName != null;
    }
}
