/*
 * Enumerates e2ee access failure reasons, each carrying a dotted string key that the
 * Lombok-generated getErrorCode exposes.
 */
package com.dravanix.trust_networks.domain.e2ee_access.model.error;

import com.dravanix.domain.commons.model.ErrorCode;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum E2eeAccessErrorCode implements ErrorCode {
    NO_CONNECTION_FOUND("no.connection.found"),
    INVALID_EMAIL("invalid.email"),
    INVALID_ACCESS_KEY("invalid.access.key"),
    INVALID_ACCESSIBLE_UUID("invalid.accessible.uuid"),
    INVALID_PUBLIC_KEY_HASH("invalid.public.key.hash"),
    NOT_TRANSMITTED("not.transmitted"),
    TOKEN_CREATION_FAILED("token.creation.failed");

    /**
     * Set once per constant by the all-args constructor; it is package-private, so code outside
     * reads it through the getter.
     */
    final String errorCode;
}
