/*
 * Immutable files error that pairs a FilesErrorCode with argument-level validation errors. The
 * constructor is private, so instances come only from the static from factories. Lombok's @NonNull
 * makes construction throw NullPointerException when either field is null.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FilesValidationError implements FilesError {
    @NonNull FilesErrorCode reason;
    @NonNull @Getter ArgumentRelatedValidationErrors argumentRelatedValidationErrors;
    public static FilesValidationError from(FilesErrorCode reason, ArgumentRelatedValidationErrors argumentRelatedValidationErrors) {
        return new FilesValidationError(reason, argumentRelatedValidationErrors);
    }

    /**
     * Overload for a single failing argument: it wraps argumentName and validationErrorCode into
     * an ArgumentRelatedValidationErrors and delegates to the other factory.
     */
    public static FilesValidationError from(FilesErrorCode reason, DefaultArgumentNameCode argumentName, ValidationErrorCode validationErrorCode) {
        return from(reason, ArgumentRelatedValidationErrors.from(argumentName, validationErrorCode));
    }
}
