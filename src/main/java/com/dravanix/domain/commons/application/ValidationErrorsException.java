/*
 * Unchecked exception for invalid input: a message or error code, and the validation errors of the
 * arguments concerned (possibly none).
 */
package com.dravanix.domain.commons.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;

import java.util.Set;

import lombok.Getter;

@Getter
public class ValidationErrorsException extends RuntimeException {

    private final transient Set<ArgumentRelatedValidationErrors> argumentRelatedValidationErrors;

    public ValidationErrorsException(String message, Set<ArgumentRelatedValidationErrors> argumentRelatedValidationErrors) {
        super(argumentRelatedValidationErrors.isEmpty() ? message : message + " " + argumentRelatedValidationErrors);
        this.argumentRelatedValidationErrors = Set.copyOf(argumentRelatedValidationErrors);
    }

    public static ValidationErrorsException from(String message) {
        return new ValidationErrorsException(message, Set.of());
    }

    public static ValidationErrorsException from(String message, ArgumentRelatedValidationErrors argumentRelatedValidationErrors) {
        return new ValidationErrorsException(message, Set.of(argumentRelatedValidationErrors));
    }
}
