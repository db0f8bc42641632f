/*
 * Immutable validation error that pairs a reason code with the per-argument errors behind it. The
 * three-argument from first builds those argument errors from one name and one code. It then hands
 * off to the two-argument from, so both factories reach the private constructor.
 */
package com.dravanix.dataroom.domain.deletionperiod.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeletionPeriodValidationError implements DeletionPeriodError {

  public static DeletionPeriodValidationError from(
      DeletionPeriodValidationErrorCode reason,
      ArgumentRelatedValidationErrors argumentRelatedValidationErrors) {
    return new DeletionPeriodValidationError(reason, argumentRelatedValidationErrors);
  }

  public static DeletionPeriodValidationError from(
      DeletionPeriodValidationErrorCode reason,
      DefaultArgumentNameCode argumentName,
      ValidationErrorCode validationErrorCode) {
    return from(
        reason, ArgumentRelatedValidationErrors.from(argumentName, validationErrorCode));
  }

  @NonNull DeletionPeriodValidationErrorCode reason;
  @NonNull ArgumentRelatedValidationErrors argumentRelatedValidationErrors;
}
