/*
 * Lists the reasons a forwarding operation can fail, each paired with a dot-separated key exposed
 * through the Lombok-generated getErrorCode. Each key is the constant name in lower case with
 * underscores turned into dots, so a new constant should follow the same pattern.
 */
package com.dravanix.trust_networks.domain.forwarding.model.error;

import com.dravanix.domain.commons.model.ErrorCode;

import lombok.Getter;

@Getter
public enum ForwardingErrorCode implements ErrorCode {
    NO_CONNECTION_FOUND("no.connection.found"),
    DELIVERYSHARE_NOT_FOUND("deliveryshare.not.found"),
    INVALID_EMAIL("invalid.email"),
    INVALID_ACCESS_KEY("invalid.access.key"),
    INVALID_ACCESSIBLE_UUID("invalid.accessible.uuid"),
    INVALID_PUBLIC_KEY_HASH("invalid.public.key.hash"),
    INVALID_USER_ID("invalid.user.id"),
    NOT_TRANSMITTED("not.transmitted"),
    DELIVERYSHARE_REGISTRATION_FAILED("deliveryshare.registration.failed"),
    FILES_TRANSFER_FAILED("files.transfer.failed"),
    FILES_REGISTRATION_FAILED("files.registration.failed"),
    NO_TEMPORARY_USER_FOUND("no.temporary.user.found"),
    TOKEN_CREATION_FAILED("token.creation.failed");

    /**
     * Package-private and final, set once per constant by the constructor.
     */
    final String errorCode;

    ForwardingErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
