/*
 * Unchecked exception for invalid input: its message is a message or error code, followed by the
 * validation errors of the arguments concerned (if any).
 */
package com.dravanix.domain.commons.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;

import java.util.Set;

public class ValidationErrorsException extends RuntimeException {

    public ValidationErrorsException(String message, Set<ArgumentRelatedValidationErrors> argumentRelatedValidationErrors) {
        super(argumentRelatedValidationErrors.isEmpty() ? message : message + " " + argumentRelatedValidationErrors);
    }

    public static ValidationErrorsException from(String message) {
        return new ValidationErrorsException(message, Set.of());
    }

    public static ValidationErrorsException from(String message, ArgumentRelatedValidationErrors argumentRelatedValidationErrors) {
        return new ValidationErrorsException(message, Set.of(argumentRelatedValidationErrors));
    }
}
