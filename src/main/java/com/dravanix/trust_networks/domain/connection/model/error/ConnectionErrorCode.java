/*
 * Lists the error codes for connection operations, each tied to the key string kept in errorCode
 * and returned by the generated getter, and translates user-layer error codes into their
 * connection equivalents.
 */
package com.dravanix.trust_networks.domain.connection.model.error;

import com.dravanix.domain.commons.model.ErrorCode;
import com.dravanix.trust_networks.domain.user.model.error.UserErrorCode;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum ConnectionErrorCode implements ErrorCode {
    ACTION_NOT_POSSIBLE_IN_STATE("action.not.possible.in.state"),
    CONNECTION_TEST_NOT_SUCCESSFUL("connection.test.not.successful"),
    COULD_NOT_SETUP_CONNECTION("could.not.setup.connection"),
    CONNECTION_ALREADY_DEFINED_FOR_PARTNERURL("connectionAlreadyDefinedForPartnerUrl"),
    MANUAL_CONNECTIONS_DISABLED("manual.connections.disabled"),
    TOKEN_NOT_ALLOWED("tokenNotAllowed"),
    NO_CONNECTION_WAS_FOUND_FOR_GIVEN_ID("no.connection.was.found.for.given.id"),
    NO_CONNECTION_WAS_FOUND_FOR_GIVEN_TOKEN("no.connection.was.found.for.given.token"),
    PARTNER_URL_COULD_NOT_BE_PARSED("partner.url.could.not.be.parsed"),
    TOKEN_COULD_NOT_BE_PARSED("token.could.not.be.parsed"),
    USER_IS_NOT_AUTHENTICATED("user.is.not.authenticated"),
    USER_IS_NOT_AUTHORIZED_TO_INTERACT_WITH_CONNECTION("user.is.not.authorized.to.interact.with.connection"),
    USER_WAS_NOT_FOUND("user.was.not.found"),
    USER_CAN_NOT_BE_DELETED("user.can.not.be.deleted");

    final String errorCode;

    /**
     * Maps each user error code to the connection code with the same meaning, e.g. USER_NOT_FOUND
     * becomes USER_WAS_NOT_FOUND and the trust-network authorization code becomes the connection
     * one. The switch expression has no default branch, so a UserErrorCode constant added without
     * a case here stops this method from compiling.
     */
    public static ConnectionErrorCode getFor(UserErrorCode userErrorCode) {
        return switch (userErrorCode) {
            case USER_IS_NOT_AUTHENTICATED -> USER_IS_NOT_AUTHENTICATED;
            case USER_IS_NOT_AUTHORIZED_TO_INTERACT_WITH_TRUST_NETWORK -> USER_IS_NOT_AUTHORIZED_TO_INTERACT_WITH_CONNECTION;
            case USER_CAN_NOT_BE_DELETED -> USER_CAN_NOT_BE_DELETED;
            case USER_NOT_FOUND -> USER_WAS_NOT_FOUND;
        };
    }
}
