/*
 * Models one access role held by a user in a dataroom. It records who granted the role, when, to
 * whom, in which dataroom and, optionally, the group it came from. Changes do not alter the object
 * in place. change, revoke and copyForFolder instead return events, of the kinds
 * AssignedAccessRoles.trigger accepts. Authorization needs two checks to pass: the user's licence
 * for the action name, and the role's permission for that action given how the target relates to
 * the role's node.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;

public interface AssignedAccessRole {
    AssignedAccessRoleEvent change(AccessRoleName accessRoleName, SecutransferUserId assignedBySecutransferUser);
    Optional<AccessRoleAssigned> copyForFolder(FolderId folderId);

    UniformPreciseTime getAssignedOn();

    AssignedAccessRoleId getId();

    SecutransferUserId getAssignedBySecutransferUser();

    DataroomId getInDataroom();

    AccessRole getAccessRole();

    SecutransferUserId getToSecutransferUser();

    LicensedActionsForUser getLicensedActionsForUser();

    /**
     * The licence check runs first and && short-circuits, so relationOfTargetToRole is evaluated
     * only for action names the user is licensed for.
     */
    default boolean isActionAuthorized(Action action) {
        return getLicensedActionsForUser().isUserLicensedForAction(action.getName()) && getAccessRole().isActionAuthorized(action.getName(), relationOfTargetToRole(action.getTarget()));
    }

    AssignedAccessRoleRevoked revoke();

    NodeRelation relationOfTargetToRole(ParentId target);

    /**
     * True only when the NodeRelation reports the target inside the subtree of the role's node.
     */
    default boolean covers(ParentId target) {
        return relationOfTargetToRole(target).isInSubtree();
    }

    Optional<SecutransferUserGroupId> getDerivedFromGroupId();

    /**
     * A role counts as group-derived exactly when a source group id is present.
     */
    default boolean isGroupDerived() {
        return getDerivedFromGroupId().isPresent();
    }

    default boolean hasRole(AccessRoleName accessRoleName) {
        return this.getAccessRole().getName().equals(accessRoleName);
    }
}
