/*
 * Unchecked exception that carries a domain error code out of a request, e.g. to the GraphQL
 * error response. The message is the code's text.
 */
package com.dravanix.domain.commons.application;

import com.dravanix.domain.commons.model.ErrorCode;

import lombok.Getter;

@Getter
public class DomainErrorException extends RuntimeException {

    private final transient ErrorCode errorCode;

    private DomainErrorException(ErrorCode errorCode) {
        super(errorCode.getErrorCode());
        this.errorCode = errorCode;
    }

    public static DomainErrorException from(ErrorCode errorCode) {
        return new DomainErrorException(errorCode);
    }
}
