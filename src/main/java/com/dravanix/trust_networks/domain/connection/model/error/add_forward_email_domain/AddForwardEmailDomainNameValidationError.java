/*
 * Immutable error for adding a forward email domain name that attaches argument-level validation
 * details to its reason code. Both fields are non-null, so construction throws
 * NullPointerException on null input, and both factories return the interface type.
 */
package com.dravanix.trust_networks.domain.connection.model.error.add_forward_email_domain;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
public class AddForwardEmailDomainNameValidationError implements AddForwardEmailDomainNameError {
    @NonNull
    AddForwardEmailDomainNameErrorCode reason;
    @NonNull
    ArgumentRelatedValidationErrors argumentRelatedValidationErrors;

    public static AddForwardEmailDomainNameError from(AddForwardEmailDomainNameErrorCode reason, ArgumentRelatedValidationErrors argumentRelatedValidationErrors) {
        return new AddForwardEmailDomainNameValidationError(reason, argumentRelatedValidationErrors);
    }

    /**
     * Shortcut for a failure on one argument: builds the details from the argument name and
     * validation code through ArgumentRelatedValidationErrors.from, then wraps them with the
     * reason.
     */
    public static AddForwardEmailDomainNameError from(AddForwardEmailDomainNameErrorCode reason,
                                                      DefaultArgumentNameCode argumentName,
                                                      ValidationErrorCode validationErrorCode) {
        ArgumentRelatedValidationErrors errors = ArgumentRelatedValidationErrors.from(argumentName, validationErrorCode);
        return new AddForwardEmailDomainNameValidationError(reason, errors);
    }

}
