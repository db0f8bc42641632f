/*
 * Error value pairing a reason code with per-argument validation failures. The constructor is
 * private, so values come only from the from overloads, which all end in the first one. Both
 * fields are NonNull, so a null for either fails at construction.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationError;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

@Value
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AssignedAccessRoleValidationError implements AssignedAccessRoleError {
    @NonNull
    AssignedAccessRoleErrorCode reason;
    @NonNull
    ArgumentRelatedValidationErrors argumentRelatedValidationErrors;

    public static AssignedAccessRoleValidationError from(AssignedAccessRoleErrorCode reason, ArgumentRelatedValidationErrors argumentRelatedValidationErrors) {
        return new AssignedAccessRoleValidationError(reason, argumentRelatedValidationErrors);
    }

    /**
     * Shortcut for one argument with one validation code: it builds the argument errors through
     * ArgumentRelatedValidationErrors.from, then delegates to the base factory.
     */
    public static AssignedAccessRoleValidationError from(AssignedAccessRoleErrorCode reason, DefaultArgumentNameCode argumentName, ValidationErrorCode validationErrorCode) {
        return from(reason, ArgumentRelatedValidationErrors.from(argumentName, validationErrorCode));
    }

    /**
     * Wraps the single ValidationError in an immutable Set.of before building the argument errors;
     * Set.of throws NullPointerException for a null element.
     */
    public static AssignedAccessRoleValidationError from(AssignedAccessRoleErrorCode reason, DefaultArgumentNameCode argumentName, ValidationError validationError) {
        return from(reason, ArgumentRelatedValidationErrors.from(argumentName, Set.of(validationError)));
    }
}
