/*
 * Narrows ErrorCode for this domain; both error-code enums implement it and return their dotted
 * string through getErrorCode.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.domain.commons.model.ErrorCode;

public interface AssignedAccessRoleErrorCode extends ErrorCode {
    String getErrorCode();
}
