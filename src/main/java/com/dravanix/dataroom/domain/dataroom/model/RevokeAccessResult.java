/*
 * Carries the outcome of revoking access as either pending or assigned access roles. Each factory
 * fills exactly one set and leaves the other null.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;

import java.util.Set;

public record RevokeAccessResult(Set<PendingAssignedAccessRole> pendingAccessRoles, Set<AssignedAccessRole> assignedAccessRoles) {

    public static RevokeAccessResult forPendingRoles(Set<PendingAssignedAccessRole> pendingAccessRoles){
        return new RevokeAccessResult(pendingAccessRoles, null);
    }

    public static RevokeAccessResult forAssignedRoles(Set<AssignedAccessRole> assignedAccessRoles){
        return new RevokeAccessResult(null, assignedAccessRoles);
    }

    /**
     * Tests for null, not for emptiness, so a result built from an empty pending set still reports
     * true here.
     */
    public boolean hasPendingRoles(){
        return pendingAccessRoles != null;
    }

    public boolean hasAssignedRoles(){
        return assignedAccessRoles != null;
    }

}
