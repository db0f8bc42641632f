/*
 * The validation errors found for one argument.
 */
package com.dravanix.domain.commons.model;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ArgumentRelatedValidationErrors {

    @NonNull ArgumentNameCode argumentName;
    @NonNull Set<ValidationError> relatedValidationErrors;

    public static ArgumentRelatedValidationErrors from(ArgumentNameCode argumentName, ValidationErrorCode errorCode) {
        return new ArgumentRelatedValidationErrors(argumentName, Set.of(ValidationError.from(errorCode)));
    }

    public static ArgumentRelatedValidationErrors from(ArgumentNameCode argumentName, Collection<ValidationError> errors) {
        return new ArgumentRelatedValidationErrors(argumentName, Set.copyOf(errors));
    }

    /**
     * Names the argument by its name code, so arguments named by a lambda read the same as enum
     * ones, e.g. "file.name: [blank]".
     */
    @Override
    public String toString() {
        return argumentName.getNameCode() + ": " + relatedValidationErrors.stream()
                .map(error -> error.getErrorCode().getErrorCode()
                        + (error.getConstraintName() == null ? "" : " " + error.getConstraintName())
                        + (error.getDetail() == null ? "" : " (" + error.getDetail() + ")"))
                .sorted()
                .collect(Collectors.joining(", ", "[", "]"));
    }
}
