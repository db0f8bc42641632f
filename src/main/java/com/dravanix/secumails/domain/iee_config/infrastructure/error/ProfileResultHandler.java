/*
 * Unwraps vavr Either results from profile operations: a Right yields its value, optionally passed
 * through a mapper first, while a Left is thrown as ProfileErrorException carrying the error's
 * code.
 */
package com.dravanix.secumails.domain.iee_config.infrastructure.error;

import com.dravanix.secumails.domain.profiles.model.error.ProfileError;

import io.vavr.control.Either;

import java.util.function.Function;

/**
 * Unwraps an {@link Either} holding a {@link ProfileError} or a value: returns the success value,
 * throwing {@link ProfileErrorException} on failure.
 */
public final class ProfileResultHandler {

  private ProfileResultHandler() {
  }

  public static <T> T handleProfileResult(Either<ProfileError, T> result) {
    return result.getOrElseThrow(ProfileErrorException::new);
  }

  public static <T, R> R handleProfileResult(
      Either<ProfileError, T> result, Function<T, R> mapper) {
    // The mapper runs only on a Right; a Left skips it and is thrown as it is.
    return result.map(mapper).getOrElseThrow(ProfileErrorException::new);
  }
}
