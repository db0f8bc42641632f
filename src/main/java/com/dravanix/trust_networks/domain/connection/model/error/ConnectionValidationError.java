/*
 * Pairs a connection error code with argument-level validation details in an immutable value,
 * built only through two factories: one takes ready-made details, the other builds them from a
 * single argument name and validation code. Both fields are Lombok non-null, so a null reason or
 * null details makes construction throw NullPointerException.
 */
package com.dravanix.trust_networks.domain.connection.model.error;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ErrorCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
public class ConnectionValidationError implements ConnectionError {
    @NonNull
    ErrorCode reason;
    @NonNull
    ArgumentRelatedValidationErrors argumentRelatedValidationErrors;

    public static ConnectionValidationError from(ErrorCode reason, ArgumentRelatedValidationErrors argumentRelatedValidationErrors) {
        return new ConnectionValidationError(reason, argumentRelatedValidationErrors);
    }

    /**
     * Shortcut for a failure on one argument: builds the details through
     * ArgumentRelatedValidationErrors.from before constructing, so callers need not assemble them.
     */
    public static ConnectionValidationError from(ErrorCode reason,
                                                 DefaultArgumentNameCode argumentName,
                                                 ValidationErrorCode validationErrorCode) {
        ArgumentRelatedValidationErrors errors = ArgumentRelatedValidationErrors.from(argumentName, validationErrorCode);
        return new ConnectionValidationError(reason, errors);
    }
}
