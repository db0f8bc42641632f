/*
 * A user error that carries only its reason.
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.ErrorCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Holds any ErrorCode, e.g. SecutransferUserDomainErrorCode.USER_ALREADY_EXISTS; Lombok's
 * getReason() fulfils the interface method.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserDomainError implements SecutransferUserError {

    @NonNull ErrorCode reason;

    /**
     * A null reason throws NullPointerException instead of creating an error without one.
     */
    public static SecutransferUserDomainError from(ErrorCode reason) {
        return new SecutransferUserDomainError(reason);
    }
}
