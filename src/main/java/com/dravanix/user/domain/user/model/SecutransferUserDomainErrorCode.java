/*
 * Reasons a user operation fails that are specific to the user domain.
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.ErrorCode;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum SecutransferUserDomainErrorCode implements ErrorCode {
    USER_ALREADY_EXISTS("user.already.exists");

    @Getter
    final String errorCode;
}
