/*
 * Static helpers that return the right value of a vavr Either and throw ConnectionErrorException
 * built from a left ConnectionError.
 */
package com.dravanix.trust_networks.domain.common.infrastructure.error;

import com.dravanix.trust_networks.domain.connection.model.error.ConnectionError;

import io.vavr.control.Either;

import java.util.function.Function;

/**
 * Unwraps connection results, throwing a {@link ConnectionErrorException} for a connection error.
 */
public final class EitherResultHandler {

    private EitherResultHandler() {
    }

    public static <T> T handleConnectionResult(Either<ConnectionError, T> result) {
        return result.getOrElseThrow(ConnectionErrorException::new);
    }

    public static <T, R> R handleConnectionResult(Either<ConnectionError, T> result, Function<T, R> mapper) {
        // The mapper runs only on a right value; a left skips it and throws, and an exception
        // thrown by the mapper propagates unchanged.
        return result.map(mapper).getOrElseThrow(ConnectionErrorException::new);
    }
}
