/*
 * Lists authentication failure reasons, each tied to a dotted string code that the Lombok getter
 * exposes to satisfy ErrorCode; the constructor is package-private.
 */
package com.dravanix.trust_networks.domain.authentication.model.error;

import static lombok.AccessLevel.PACKAGE;

import com.dravanix.domain.commons.model.ErrorCode;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor(access = PACKAGE)
public enum AuthenticationErrorCode implements ErrorCode {
    INVALID_TOKEN_FORMAT("invalid.token.format"),
    NO_CONNECTION_FOUND_FOR_TOKEN("no.connection.found.for.token"),
    ERROR_DURING_AUTHENTICATION("error.during.authentication");
    final String errorCode;
}
