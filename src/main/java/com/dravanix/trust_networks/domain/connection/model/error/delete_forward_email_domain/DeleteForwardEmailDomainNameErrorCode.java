/*
 * Lists the failure codes for deleting a forward email domain name, each with a dotted message
 * key. The last four repeat the authentication codes so that an authentication failure can be
 * reported through this enum.
 */
package com.dravanix.trust_networks.domain.connection.model.error.delete_forward_email_domain;

import com.dravanix.domain.commons.model.ErrorCode;
import com.dravanix.trust_networks.domain.connection.model.error.authentication.AuthenticationErrorCode;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import static lombok.AccessLevel.PACKAGE;
import static lombok.AccessLevel.PRIVATE;

@Getter
@FieldDefaults(makeFinal = true, level = PRIVATE)
@RequiredArgsConstructor(access = PACKAGE)
public enum DeleteForwardEmailDomainNameErrorCode implements ErrorCode {

    NO_CONNECTION_WAS_FOUND_FOR_GIVEN_ID("no.connection.was.found.for.given.id"),

    FORWARD_EMAIL_DOMAIN_NAME_COULD_NOT_BE_PARSED("forward.email.domain.name.could.not.be.parsed"),

    FORWARD_EMAIL_DOMAIN_NAME_NOT_FOUND("forward.email.domain.name.not.found"),

    USER_IS_NOT_AUTHENTICATED("user.is.not.authenticated"),

    USER_IS_NOT_AUTHORIZED_TO_INTERACT_WITH_CONNECTION("user.is.not.authorized.to.interact.with.connection"),

    USER_CAN_NOT_BE_DELETED("user.can.not.be.deleted"),

    USER_WAS_NOT_FOUND("user.was.not.found");

    String errorCode;

    /**
     * Maps by matching constant name: each AuthenticationErrorCode becomes the code of the same
     * name here. For example, USER_WAS_NOT_FOUND stays USER_WAS_NOT_FOUND with the key
     * user.was.not.found.
     */
    public static DeleteForwardEmailDomainNameErrorCode getFor(AuthenticationErrorCode authenticationErrorCode) {

        // The switch is exhaustive and has no default, so a new AuthenticationErrorCode constant
        // breaks compilation until it is mapped. A null input throws NullPointerException.
        return switch (authenticationErrorCode) {

            case USER_IS_NOT_AUTHENTICATED -> USER_IS_NOT_AUTHENTICATED;
            case USER_IS_NOT_AUTHORIZED_TO_INTERACT_WITH_CONNECTION
                -> USER_IS_NOT_AUTHORIZED_TO_INTERACT_WITH_CONNECTION;
            case USER_CAN_NOT_BE_DELETED -> USER_CAN_NOT_BE_DELETED;
            case USER_WAS_NOT_FOUND -> USER_WAS_NOT_FOUND;
        };
    }
}
