/*
 * Defines the two authorization failure codes, each holding a dotted string key read through the
 * Lombok-generated getErrorCode.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model.authorization;

import com.dravanix.domain.commons.model.ErrorCode;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum AuthorizationErrorCode implements ErrorCode {
    USER_HAS_NO_ACCESS("user.has.no.access"),
    ACTION_NOT_ALLOWED("action.not.allowed");

    @Getter
    final String errorCode;
}
