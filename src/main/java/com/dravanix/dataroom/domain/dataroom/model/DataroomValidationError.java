/*
 * Value object pairing a dataroom error code with the argument-level validation errors behind it.
 * The constructor is private, so instances only come from the static factories, and Lombok rejects
 * null for either field and derives equality from both.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

@Value
@EqualsAndHashCode
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DataroomValidationError implements DataroomError {

    @NonNull
    DataroomErrorCode reason;

    @NonNull
    ArgumentRelatedValidationErrors argumentRelatedValidationErrors;

    public static DataroomValidationError from(DataroomErrorCode reason, ArgumentRelatedValidationErrors argumentRelatedValidationErrors){
        return new DataroomValidationError(reason, argumentRelatedValidationErrors);
    }

    /**
     * Shortcut for a single failing argument: wraps the name and code in one
     * ArgumentRelatedValidationErrors and delegates to the other factory, so its null checks still
     * apply.
     */
    public static DataroomValidationError from(DataroomErrorCode reason, DefaultArgumentNameCode argumentName, ValidationErrorCode validationErrorCode){
        return from(reason, ArgumentRelatedValidationErrors.from(argumentName, validationErrorCode));
    }

}
