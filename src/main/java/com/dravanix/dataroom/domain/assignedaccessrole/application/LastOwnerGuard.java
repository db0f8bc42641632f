/*
 * Implements the owner-preservation check for removing direct roles, plus a separate group-role
 * variant. Both variants pass at once for non-dataroom parents and when nothing being removed
 * carries OWNER. Otherwise they load the dataroom's current owner roles through the repository
 * field and test whether any owner survives the removal.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AtLeastOneOwnerRemains;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRole;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Guard that checks if a Dataroom still has an owner after a revocation of AssignedAccessRoles is performed.
 * Parents other than a Dataroom always pass. If the roles to be removed contain no OWNER role, there are still
 * owner/s left; otherwise the Dataroom's owner roles are loaded and at least one of them must remain.
 */
@Service
@AllArgsConstructor
public class LastOwnerGuard implements AtLeastOneOwnerRemains {

    private final AssignedAccessRoles assignedAccessRoles;

    private Set<AssignedAccessRole> getOwnerRolesForDataroom(DataroomId dataroomId) {
        return assignedAccessRoles.findOwnersForParents(List.of(ParentId.from(dataroomId)));
    }

    @Override
    public boolean hasAtLeastOneOwnerAfterRemovingDirectRoles(ParentId parentId, Set<AssignedAccessRole> assignedAccessRoles) {
        // In this method the parameter `assignedAccessRoles` shadows the field. Every use below
        // means the roles to remove, while `getOwnerRolesForDataroom` still uses the field.
        if (!parentId.isDataroom()) return true;
        boolean rolesToRemoveHaveSomeoneWithOwnerRole = assignedAccessRoles.stream().anyMatch(role ->
            role.getAccessRole().getName().equals(AccessRoleName.OWNER)
        );
        if (!rolesToRemoveHaveSomeoneWithOwnerRole) return true;
        Set<AssignedAccessRole> existingOwnerRolesForDataroom = getOwnerRolesForDataroom(parentId.getInDataroomId());

        // Membership relies on `AssignedAccessRole` equality. With owners {A, B}, removing {A}
        // leaves B and returns true, while removing {A, B} returns false. An empty owner set also
        // returns false.
        boolean anyOwnersLeft = existingOwnerRolesForDataroom.stream().anyMatch(role ->
            !assignedAccessRoles.contains(role)
        );
        return anyOwnersLeft;
    }

    /**
     * Only OWNER rows contribute group ids. A list containing only non-owner group roles passes
     * before any repository call.
     */
    public boolean hasAtLeastOneOwnerAfterRemovingGroupRole(ParentId parentId, List<GroupAssignedAccessRole> deletableGroupRoles) {
        if (!parentId.isDataroom()) return true;

        Set<SecutransferUserGroupId> secutransferUserGroupIds = deletableGroupRoles.stream()
            .filter(role -> role.getAccessRoleName().equals(AccessRoleName.OWNER))
            .map(GroupAssignedAccessRole::getToGroupId)
            .collect(Collectors.toSet());
        if (secutransferUserGroupIds.isEmpty()) return true;

        Set<AssignedAccessRole> existingOwnerRolesForDataroom = getOwnerRolesForDataroom(parentId.getInDataroomId());

        // A role without a source group always counts as a remaining owner. For example, with
        // groups {G1} removed, an owner derived from G2 or assigned directly keeps the result
        // true, but an owner derived only from G1 does not.
        boolean anyGroupsLeft = existingOwnerRolesForDataroom.stream().anyMatch(role ->
            role.getDerivedFromGroupId().map(id -> !secutransferUserGroupIds.contains(id)).orElse(true)
        );
        return anyGroupsLeft;
    }
}
