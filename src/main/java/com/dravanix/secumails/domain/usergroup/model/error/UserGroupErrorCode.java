/*
 * Error codes for user group lookups, each carrying a dotted key that Lombok exposes through
 * getErrorCode.
 */
package com.dravanix.secumails.domain.usergroup.model.error;

import com.dravanix.domain.commons.model.ErrorCode;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum UserGroupErrorCode implements ErrorCode {
    USERGROUP_NOT_FOUND("usergroup.not.found"),
    SOME_USERGROUPS_NOT_FOUND("some.usergroup.not.found")
    ;

    final String errorCode;

}
