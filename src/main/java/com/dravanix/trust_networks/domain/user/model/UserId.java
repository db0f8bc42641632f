/*
 * Immutable wrapper around a UUID that identifies a user, created from a UUID, randomly, or by
 * parsing text.
 */
package com.dravanix.trust_networks.domain.user.model;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class UserId {

  @NonNull UUID id;

  public static UserId random() {
    // UUID.randomUUID gives a random (version 4) UUID.
    return UserId.from(UUID.randomUUID());
  }

  public static UserId from(UUID id) {
    return new UserId(id);
  }

  /**
   * Parse failures come back as a Left holding a message that includes the raw input; a null input
   * is not caught, since UUID.fromString throws NullPointerException for it.
   */
  public static Either<String, UserId> fromString(String id) {
    try {
      return Either.right(new UserId(UUID.fromString(id)));
    } catch (IllegalArgumentException e) {
      return Either.left("Invalid UUID format: " + id);
    }
  }
}
