/*
 * Wraps a single UserErrorCode as a user error with no argument details; instances come only from
 * the static factory.
 */
package com.dravanix.trust_networks.domain.user.model.error;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Data
public final class UserDomainError implements UserError {
  /**
   * Lombok's NonNull makes construction throw NullPointerException when reason is null.
   */
  @NonNull private final UserErrorCode reason;

  public static UserDomainError from(UserErrorCode reason) {
    return new UserDomainError(reason);
  }
}
