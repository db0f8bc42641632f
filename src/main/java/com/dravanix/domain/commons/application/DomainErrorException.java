/*
 * Unchecked exception that carries a domain error code out of a request, e.g. to the GraphQL
 * error response. The message is the code's text.
 */
package com.dravanix.domain.commons.application;

import com.dravanix.domain.commons.model.ErrorCode;

public class DomainErrorException extends RuntimeException {

    private DomainErrorException(ErrorCode errorCode) {
        super(errorCode.getErrorCode());
    }

    public static DomainErrorException from(ErrorCode errorCode) {
        return new DomainErrorException(errorCode);
    }
}
