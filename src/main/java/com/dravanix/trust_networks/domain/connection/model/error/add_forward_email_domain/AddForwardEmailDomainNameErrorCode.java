/*
 * Error codes for adding a forward email domain name, each holding its key string, plus a mapping
 * that carries authentication failures into this operation's code set.
 */
package com.dravanix.trust_networks.domain.connection.model.error.add_forward_email_domain;

import com.dravanix.domain.commons.model.ErrorCode;
import com.dravanix.trust_networks.domain.connection.model.error.authentication.AuthenticationErrorCode;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum AddForwardEmailDomainNameErrorCode implements ErrorCode {
    NO_CONNECTION_WAS_FOUND_FOR_GIVEN_ID("no.connection.was.found.for.given.id"),
    FORWARD_EMAIL_DOMAIN_NAME_COULD_NOT_BE_PARSED("forward.email.domain.name.could.not.be.parsed"),
    FORWARD_EMAIL_DOMAIN_NAME_ALREADY_SET("forward.email.domain.name.already.set"),
    FORWARD_EMAIL_DOMAIN_NAME_ALREADY_EXISTS("forwardEmailDomainNameAlreadyExists"),
    USER_IS_NOT_AUTHENTICATED("user.is.not.authenticated"),
    USER_IS_NOT_AUTHORIZED_TO_INTERACT_WITH_CONNECTION("user.is.not.authorized.to.interact.with.connection"),
    USER_CAN_NOT_BE_DELETED("user.can.not.be.deleted"),
    USER_WAS_NOT_FOUND("user.was.not.found");

    private final String errorCode;

    /**
     * Translates each authentication error code to the same-named constant here, e.g.
     * USER_WAS_NOT_FOUND stays USER_WAS_NOT_FOUND, so callers can report authentication failures
     * within this operation's error type. With no default branch, any AuthenticationErrorCode
     * constant lacking a case keeps the switch from compiling.
     */
    public static AddForwardEmailDomainNameErrorCode getFor(AuthenticationErrorCode authenticationErrorCode) {
        return switch (authenticationErrorCode) {
            case USER_IS_NOT_AUTHENTICATED -> USER_IS_NOT_AUTHENTICATED;
            case USER_IS_NOT_AUTHORIZED_TO_INTERACT_WITH_CONNECTION -> USER_IS_NOT_AUTHORIZED_TO_INTERACT_WITH_CONNECTION;
            case USER_CAN_NOT_BE_DELETED -> USER_CAN_NOT_BE_DELETED;
            case USER_WAS_NOT_FOUND -> USER_WAS_NOT_FOUND;
        };
    }
}
