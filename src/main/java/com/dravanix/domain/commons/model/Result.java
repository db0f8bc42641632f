/*
 * Static helpers around vavr's Either: Left carries the failure, Right the success value.
 */
package com.dravanix.domain.commons.model;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class Result {

    /**
     * The type parameters are inferred at the call site, so one helper fits any failure type.
     */
    public static <L, R> Either<L, R> success(R value) {
        return Either.right(value);
    }

    public static <L, R> Either<L, R> fail(L failure) {
        return Either.left(failure);
    }

    public static boolean hasFailed(Either<?, ?> either) {
        return either.isLeft();
    }

    public static boolean hasSucceeded(Either<?, ?> either) {
        return either.isRight();
    }

    /**
     * vavr's getLeft throws on a Right, so call hasFailed first.
     */
    public static <L> L getFailure(Either<L, ?> either) {
        return either.getLeft();
    }

    /**
     * vavr's get throws on a Left, so call hasSucceeded first.
     */
    public static <R> R getSuccess(Either<?, R> either) {
        return either.get();
    }
}
