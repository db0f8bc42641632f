package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;

import java.util.Set;

/**
 * Checks whether at least one owner remains at a scope after removing a set of direct access role assignments.
 */
public interface AtLeastOneOwnerRemains {

    /**
     * @param target the scope the removed assignments were on; may be a dataroom or a folder
     * @param removedAssignments the direct assignments about to be removed
     * @return true if at least one owner remains at the scope
     */
    boolean hasAtLeastOneOwnerAfterRemovingDirectRoles(ParentId target, Set<AssignedAccessRole> removedAssignments);
}
