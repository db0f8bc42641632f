/*
 * Converts a DeletionPeriodError into the matching exception and throws it. Validation errors
 * become ValidationErrorsException, keeping their argument-level details. Domain errors become
 * DomainErrorException, carrying their reason.
 */
package com.dravanix.dataroom.domain.deletionperiod.graphql;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainError;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodError;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodValidationError;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.application.ValidationErrorsException;

import io.vavr.API;

import lombok.experimental.UtilityClass;

@UtilityClass
public class DeletionPeriodGraphQlExceptionUtil {
  static void throwException(DeletionPeriodError deletionPeriodError) {
    // vavr's Match throws a MatchError when no Case fits, so any other DeletionPeriodError subtype
    // needs its own Case here.
    throw API.Match(deletionPeriodError)
        .of(
            Case($(instanceOf(DeletionPeriodValidationError.class)), DeletionPeriodGraphQlExceptionUtil::createValidationErrorsException),
            Case($(instanceOf(DeletionPeriodDomainError.class)), DeletionPeriodGraphQlExceptionUtil::createDomainErrorException)
    );
  }

  /**
   * Uses the reason's error code together with the per-argument validation errors.
   */
  private static ValidationErrorsException createValidationErrorsException(DeletionPeriodValidationError error) {
    return ValidationErrorsException.from(
        error.getReason().getErrorCode(), error.getArgumentRelatedValidationErrors());
  }

  private static DomainErrorException createDomainErrorException(DeletionPeriodDomainError error) {
    return DomainErrorException.from(error.getReason());
  }
}
