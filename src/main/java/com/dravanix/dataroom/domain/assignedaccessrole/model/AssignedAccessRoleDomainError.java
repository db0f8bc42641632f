/*
 * Immutable error value holding one AssignedAccessRoleErrorCode. The private constructor forces
 * creation through from. Lombok's NonNull makes a null reason fail at construction with a
 * NullPointerException.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

@Value
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AssignedAccessRoleDomainError implements AssignedAccessRoleError {
    @NonNull
    AssignedAccessRoleErrorCode reason;

    public static AssignedAccessRoleDomainError from(AssignedAccessRoleErrorCode reason) {
        return new AssignedAccessRoleDomainError(reason);
    }
}
