/*
 * Represents authentication failures caused by invalid input, pairing a reason code with
 * argument-level validation errors. Lombok @Value makes it immutable with value-based equality.
 * The private constructor leaves the two from factories as the only way in: one takes a prebuilt
 * error set, the other a single argument name and validation code.
 */
package com.dravanix.trust_networks.domain.connection.model.error.authentication;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;
import lombok.experimental.FieldDefaults;

@Value
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class AuthenticationValidationError implements AuthenticationError {

    @NonNull
    AuthenticationErrorCode reason;
    @NonNull
    ArgumentRelatedValidationErrors argumentRelatedValidationErrors;

    public static AuthenticationError from(
        AuthenticationErrorCode reason,
        ArgumentRelatedValidationErrors argumentRelatedValidationErrors
    ) {

        return new AuthenticationValidationError(reason, argumentRelatedValidationErrors);
    }

    public static AuthenticationError from(
        AuthenticationErrorCode reason,
        DefaultArgumentNameCode argumentName,
        ValidationErrorCode validationErrorCode
    ) {

        // Wraps the single argument and its validation code into the collection the field needs,
        // so a one-off check does not have to build it.
        final var errors =
            ArgumentRelatedValidationErrors.from(argumentName, validationErrorCode);

        return new AuthenticationValidationError(reason, errors);
    }
}
