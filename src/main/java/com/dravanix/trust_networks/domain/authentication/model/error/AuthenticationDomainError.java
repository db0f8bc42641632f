/*
 * Immutable error value holding a non-null authentication error code; callers build it only
 * through the static factory, because the constructor is private.
 */
package com.dravanix.trust_networks.domain.authentication.model.error;

import static lombok.AccessLevel.PRIVATE;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = PRIVATE)
public class AuthenticationDomainError implements AuthenticationError {
    @NonNull
    AuthenticationErrorCode reason;

    public static AuthenticationDomainError from(AuthenticationErrorCode reason) {
        return new AuthenticationDomainError(reason);
    }
}
