/*
 * Common supertype for domain and validation errors, letting callers read the reason code without
 * knowing which kind occurred.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

public interface AssignedAccessRoleError {
    AssignedAccessRoleErrorCode getReason();
}
