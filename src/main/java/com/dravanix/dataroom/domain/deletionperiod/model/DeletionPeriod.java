/*
 * Wraps a whole number of days as an immutable deletion period. from checks the input and returns
 * either argument errors or a period. deletionPeriodForFileVersions skips that check and returns
 * the fixed 30-day period for file versions. isGreater compares two periods.
 */
package com.dravanix.dataroom.domain.deletionperiod.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeletionPeriod {

  private static final int MINIMUM_DELETION_PERIOD_IN_DAYS = 1;
  private static final int FILE_VERSION_EXPIRATION_DATE_IN_DAYS = 30;

  public static Either<ArgumentRelatedValidationErrors, DeletionPeriod> from(
      int deletionPeriodInDays) {
    // Zero and negative values fail: from(0) gives IS_NOT_POSITIVE tied to DELETION_PERIOD, while
    // from(1) succeeds.
    if (deletionPeriodInDays < MINIMUM_DELETION_PERIOD_IN_DAYS) {
      return Result.fail(
          ArgumentRelatedValidationErrors.from(
              DeletionPeriodArgumentNameCode.DELETION_PERIOD,
              ValidationErrorCode.IS_NOT_POSITIVE));
    }
    return Result.success(new DeletionPeriod(deletionPeriodInDays));
  }

  public static DeletionPeriod deletionPeriodForFileVersions() {
    return new DeletionPeriod(FILE_VERSION_EXPIRATION_DATE_IN_DAYS);
  }

  int deletionPeriodInDays;

  /**
   * The comparison is strict, so two 30-day periods give false; a null argument throws a
   * NullPointerException.
   */
  public boolean isGreater(DeletionPeriod deletionPeriod) {
    return this.deletionPeriodInDays > deletionPeriod.deletionPeriodInDays;
  }
}
