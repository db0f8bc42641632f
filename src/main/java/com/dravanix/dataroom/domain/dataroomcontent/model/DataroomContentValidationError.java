/*
 * Immutable value describing a failed dataroom-content operation: a reason code plus the
 * argument-level validation errors behind it, built only through the static from factories because
 * the constructor is private.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
public final class DataroomContentValidationError implements DataroomContentError {

    @Getter
    @NonNull
    DataroomContentErrorCode reason;

    @Getter
    @NonNull
    ArgumentRelatedValidationErrors argumentRelatedValidationErrors;

    public static DataroomContentValidationError from(
            DataroomContentErrorCode reason,
            ArgumentRelatedValidationErrors argumentRelatedValidationErrors) {
        return new DataroomContentValidationError(reason, argumentRelatedValidationErrors);
    }

    /**
     * Convenience overload that wraps a single argument name and validation code into an
     * ArgumentRelatedValidationErrors before delegating to the other factory.
     */
    public static DataroomContentValidationError from(
            DataroomContentErrorCode reason,
            DefaultArgumentNameCode argumentName,
            ValidationErrorCode validationErrorCode) {
        return from(reason, ArgumentRelatedValidationErrors.from(argumentName, validationErrorCode));
    }

}
