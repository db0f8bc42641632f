/*
 * Converts a DataroomError into the matching runtime exception and throws it, so resolvers can
 * turn a failed Result into a GraphQL error with one call. A validation error becomes
 * ValidationErrorsException carrying its error code and argument-specific errors; a domain error
 * becomes DomainErrorException built from its reason.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.Predicates.instanceOf;
import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.dataroom.model.DataroomDomainError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationError;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.application.ValidationErrorsException;

import io.vavr.API;

import lombok.NoArgsConstructor;

/**
 * Maps {@link DataroomError} to a {@link RuntimeException} and throws it.
 */
@NoArgsConstructor(access = PRIVATE)
public class DataroomErrorHandler {

  public static void throwException(DataroomError dataroomError) {
    // Vavr Match tries the cases in order; an error that is neither subtype makes Match throw
    // MatchError instead of a mapped exception.
    throw (RuntimeException) API.Match(dataroomError).of(
        Case($(instanceOf(DataroomValidationError.class)), DataroomErrorHandler::createValidationErrorsException),
        Case($(instanceOf(DataroomDomainError.class)), DataroomErrorHandler::createDomainErrorException));
  }

  private static ValidationErrorsException createValidationErrorsException(DataroomValidationError error) {
    return ValidationErrorsException.from(
        error.getReason().getErrorCode(),
        error.getArgumentRelatedValidationErrors());
  }

  private static DomainErrorException createDomainErrorException(DataroomDomainError error) {
    return DomainErrorException.from(error.getReason());
  }
}
