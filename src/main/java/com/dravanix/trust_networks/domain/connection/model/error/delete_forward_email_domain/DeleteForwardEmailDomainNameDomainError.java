/*
 * Wraps a reason code as a plain failure when deleting a forward email domain name, with no
 * validation detail attached. The private constructor makes from the only entry point.
 */
package com.dravanix.trust_networks.domain.connection.model.error.delete_forward_email_domain;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import static lombok.AccessLevel.PRIVATE;

@Getter
@FieldDefaults(makeFinal = true, level = PRIVATE)
@RequiredArgsConstructor(access = PRIVATE)
public class DeleteForwardEmailDomainNameDomainError implements DeleteForwardEmailDomainNameError {

    @NonNull DeleteForwardEmailDomainNameErrorCode reason;

    /**
     * A null reason throws NullPointerException in the generated constructor check.
     */
    public static DeleteForwardEmailDomainNameError from(DeleteForwardEmailDomainNameErrorCode reason) {

        return new DeleteForwardEmailDomainNameDomainError(reason);
    }
}
