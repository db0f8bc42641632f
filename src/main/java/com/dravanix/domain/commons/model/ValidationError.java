/*
 * One validation failure: its code, and optionally the constraint that raised it and a detail.
 */
package com.dravanix.domain.commons.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ValidationError {

    @NonNull ValidationErrorCode errorCode;
    @Nullable ValidationConstraintName constraintName;
    @Nullable String detail;

    /**
     * For failures the code alone explains; constraintName and detail stay null.
     */
    public static ValidationError from(ValidationErrorCode errorCode) {
        return new ValidationError(errorCode, null, null);
    }

    public static ValidationError from(ValidationErrorCode errorCode, ValidationConstraintName constraintName, String detail) {
        return new ValidationError(errorCode, constraintName, detail);
    }
}
