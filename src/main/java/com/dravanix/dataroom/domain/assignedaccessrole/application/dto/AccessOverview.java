/*
 * Bundles individual access and a list of group-assigned access roles into one immutable value.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application.dto;

import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRole;

import java.util.List;

public record AccessOverview(
        IndividualAccess individualAccess,
        List<GroupAssignedAccessRole> groupRoles
) {
}
