/*
 * Sharing error pairing a reason code with per-argument validation errors. Both fields are
 * required and the constructor is private, so callers go through the from factories.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileSharingValidationError implements FileSharingError {
  @NonNull
  FileSharingErrorCode reason;
  @NonNull
  ArgumentRelatedValidationErrors argumentRelatedValidationErrors;

  public static FileSharingValidationError from (FileSharingErrorCode reason, ArgumentRelatedValidationErrors argumentRelatedValidationErrors) {
    return new FileSharingValidationError(reason, argumentRelatedValidationErrors);
  }
  /**
   * Convenience overload for a single failing argument: wraps the argument name and validation
   * code into ArgumentRelatedValidationErrors and delegates to the two-argument factory.
   */
  public static FileSharingValidationError from(FileSharingErrorCode reason, DefaultArgumentNameCode argumentName, ValidationErrorCode validationErrorCode) {
    return from(
        reason,
        ArgumentRelatedValidationErrors.from(argumentName, validationErrorCode)
    );
  }

}
