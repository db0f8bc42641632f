/*
 * Static helpers for operations that either fail with an error or succeed without a value: a
 * present Optional is the error, an empty one means success.
 */
package com.dravanix.domain.commons.model;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class OptionalError {

    public static <E> Optional<E> success() {
        return Optional.empty();
    }

    public static <E> Optional<E> fail(E error) {
        return Optional.of(error);
    }

    public static <E> boolean hasFailed(Optional<E> maybeError) {
        return maybeError.isPresent();
    }

    public static <E> E getFailure(Optional<E> maybeError) {
        return maybeError.get();
    }
}
