/*
 * Holds one connection error code as an immutable value; the private constructor leaves from as
 * the only way to build it, and a null reason makes construction throw NullPointerException.
 */
package com.dravanix.trust_networks.domain.connection.model.error;

import com.dravanix.domain.commons.model.ErrorCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
public class ConnectionDomainError implements ConnectionError {
    @NonNull
    ErrorCode reason;

    public static ConnectionDomainError from(ErrorCode reason) {
        return new ConnectionDomainError(reason);
    }
}
