/*
 * Immutable error holding a non-null ReceiveErrorCode. The static factory is the only way to build
 * one, and Lombok supplies the getReason that ReceiveError requires.
 */
package com.dravanix.trust_networks.domain.receive.model.error;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import static lombok.AccessLevel.PRIVATE;

@Value
@AllArgsConstructor(access = PRIVATE)
public class ReceiveDomainError implements ReceiveError {

    @NonNull
    ReceiveErrorCode reason;

    public static ReceiveDomainError from(final ReceiveErrorCode reason) {
        return new ReceiveDomainError(reason);
    }

}
