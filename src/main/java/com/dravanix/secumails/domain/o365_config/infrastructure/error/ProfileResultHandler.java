/*
 * Unwraps Vavr Either results of profile operations, returning the Right value or throwing a
 * ProfileErrorException built from the Left ProfileError.
 */
package com.dravanix.secumails.domain.o365_config.infrastructure.error;

import com.dravanix.secumails.domain.profiles.model.error.ProfileError;

import io.vavr.control.Either;

import java.util.function.Function;

/**
 * Helper class for converting Result types to exceptions.
 */
public final class ProfileResultHandler {

    private ProfileResultHandler() {
        // Utility class
    }

    /**
     * Handles the result of a profile operation and extracts the value or throws
     * an exception.
     * 
     * @param result The Result containing either the value or a ProfileError
     * @param <T>    The type of the success value
     * @return The success value
     * @throws ProfileErrorException if the result contains an error
     */
    public static <T> T handleProfileResult(Either<ProfileError, T> result) {
        // getOrElseThrow hands the Left value to the ProfileErrorException constructor, so the
        // exception message and errorReason come from that error's reason.
        return result.getOrElseThrow(ProfileErrorException::new);
    }

    /**
     * Handles the result of a profile operation, maps the success value to target
     * type and extracts it or throws an exception.
     * 
     * @param result   The Result containing either the value or a ProfileError
     * @param mapper   Function to transform the success value
     * @param <T>      The type of the source value
     * @param <R>      The type of the result value
     * @return The transformed success value
     * @throws ProfileErrorException if the result contains an error
     */
    public static <T, R> R handleProfileResult(Either<ProfileError, T> result, Function<T, R> mapper) {
        // map runs the mapper only on a Right, so a Left skips it and goes straight to the throw,
        // while an exception thrown by the mapper itself propagates unchanged.
        return result.map(mapper).getOrElseThrow(ProfileErrorException::new);
    }
}
