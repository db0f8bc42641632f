/*
 * Wraps a single non-null E2eeAccessErrorCode as an immutable value whose equality and toString
 * derive from that code; the constructor is private, so instances come only from from.
 */
package com.dravanix.trust_networks.domain.e2ee_access.model.error;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class E2eeAccessDomainError implements E2eeAccessError {
    @NonNull
    private final E2eeAccessErrorCode reason;

    public static E2eeAccessDomainError from(E2eeAccessErrorCode reason) {
        return new E2eeAccessDomainError(reason);
    }
}
