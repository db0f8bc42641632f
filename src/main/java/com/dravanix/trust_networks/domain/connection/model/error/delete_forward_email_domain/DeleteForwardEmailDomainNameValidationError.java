/*
 * Represents failures caused by invalid input when deleting a forward email domain name, pairing a
 * reason code with argument-level validation errors. Lombok @Value gives immutability and
 * value-based equality. The private constructor leaves the two from factories as the only way in.
 */
package com.dravanix.trust_networks.domain.connection.model.error.delete_forward_email_domain;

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
public class DeleteForwardEmailDomainNameValidationError implements DeleteForwardEmailDomainNameError {

    /**
     * The generated constructor checks both fields, so a null reason or a null error collection
     * throws NullPointerException.
     */
    @NonNull
    DeleteForwardEmailDomainNameErrorCode reason;
    @NonNull
    ArgumentRelatedValidationErrors argumentRelatedValidationErrors;

    public static DeleteForwardEmailDomainNameError from(
        DeleteForwardEmailDomainNameErrorCode reason,
        ArgumentRelatedValidationErrors argumentRelatedValidationErrors
    ) {

        return new DeleteForwardEmailDomainNameValidationError(reason, argumentRelatedValidationErrors);
    }

    public static DeleteForwardEmailDomainNameError from(
        DeleteForwardEmailDomainNameErrorCode reason,
        DefaultArgumentNameCode argumentName,
        ValidationErrorCode validationErrorCode
    ) {

        // Builds a one-entry error collection from the argument name and its code before
        // constructing.
        final var errors =
            ArgumentRelatedValidationErrors.from(argumentName, validationErrorCode);

        return new DeleteForwardEmailDomainNameValidationError(reason, errors);
    }
}
