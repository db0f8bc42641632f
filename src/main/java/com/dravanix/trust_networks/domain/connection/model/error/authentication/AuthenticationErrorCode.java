/*
 * Lists the authentication failure codes, each with a dotted message key exposed through
 * getErrorCode, and translates user-domain error codes into them.
 */
package com.dravanix.trust_networks.domain.connection.model.error.authentication;

import com.dravanix.domain.commons.model.ErrorCode;
import com.dravanix.trust_networks.domain.user.model.error.UserErrorCode;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import static lombok.AccessLevel.PACKAGE;
import static lombok.AccessLevel.PRIVATE;

@Getter
@FieldDefaults(makeFinal = true, level = PRIVATE)
@RequiredArgsConstructor(access = PACKAGE)
public enum AuthenticationErrorCode implements ErrorCode {

    USER_IS_NOT_AUTHENTICATED("user.is.not.authenticated"),

    USER_IS_NOT_AUTHORIZED_TO_INTERACT_WITH_CONNECTION("user.is.not.authorized.to.interact.with.connection"),

    USER_CAN_NOT_BE_DELETED("user.can.not.be.deleted"),

    USER_WAS_NOT_FOUND("user.was.not.found");

    String errorCode;

    /**
     * Maps each UserErrorCode one to one. Only the trust-network authorization case changes its
     * name, becoming the connection-level authorization code.
     */
    public static AuthenticationErrorCode getFor(UserErrorCode userErrorCode) {

        // The switch expression has no default, so adding a UserErrorCode constant without a case
        // here breaks compilation. A null argument throws NullPointerException.
        return switch (userErrorCode) {

            case USER_IS_NOT_AUTHENTICATED -> USER_IS_NOT_AUTHENTICATED;
            case USER_IS_NOT_AUTHORIZED_TO_INTERACT_WITH_TRUST_NETWORK -> USER_IS_NOT_AUTHORIZED_TO_INTERACT_WITH_CONNECTION;
            case USER_CAN_NOT_BE_DELETED -> USER_CAN_NOT_BE_DELETED;
            case USER_NOT_FOUND -> USER_WAS_NOT_FOUND;
        };
    }
}
