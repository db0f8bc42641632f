/*
 * Marker type for role-assignment events scoped to a dataroom; it declares no members.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

public interface ForDataroomAccessRoleAssigned extends AccessRoleAssigned {
   
}
