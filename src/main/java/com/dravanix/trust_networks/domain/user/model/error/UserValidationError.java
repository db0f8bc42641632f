/*
 * Pairs a UserErrorCode reason with argument-level validation errors. The private constructor
 * leaves the two static factories as the only way to build one, and Lombok's NonNull rejects a
 * null in either field with a NullPointerException.
 */
package com.dravanix.trust_networks.domain.user.model.error;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Data
public final class UserValidationError implements UserError {
  @NonNull private final UserErrorCode reason;
  @NonNull private final ArgumentRelatedValidationErrors argumentRelatedValidationErrors;

  public static UserValidationError from(
      UserErrorCode reason, ArgumentRelatedValidationErrors argumentRelatedValidationErrors) {
    return new UserValidationError(reason, argumentRelatedValidationErrors);
  }

  /**
   * Factory for a single failing argument: it builds the ArgumentRelatedValidationErrors itself
   * from the name and validation code, then wraps it with the reason.
   */
  public static UserValidationError from(
      UserErrorCode reason,
      DefaultArgumentNameCode argumentName,
      ValidationErrorCode validationErrorCode) {
    var errors = ArgumentRelatedValidationErrors.from(argumentName, validationErrorCode);
    return new UserValidationError(reason, errors);
  }
}
