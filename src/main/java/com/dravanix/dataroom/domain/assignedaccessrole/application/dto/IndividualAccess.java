/*
 * Holds one holder's granted roles as a set and their pending roles as a list, in a single
 * immutable record.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application.dto;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;

import java.util.List;
import java.util.Set;

public record IndividualAccess(
        Set<AssignedAccessRole> assigned,
        List<PendingAssignedAccessRole> pending
) {
}
