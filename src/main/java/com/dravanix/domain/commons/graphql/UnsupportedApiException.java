/*
 * Unchecked exception for a GraphQL operation that is declared but cannot be called.
 */
package com.dravanix.domain.commons.graphql;

public class UnsupportedApiException extends RuntimeException {

    public UnsupportedApiException(String message) {
        super(message);
    }
}
