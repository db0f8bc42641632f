/*
 * Wraps a UUID as the identity of a registered email domain; Lombok's @NonNull makes from throw a
 * NullPointerException on null, and create draws a random UUID.
 */
package com.dravanix.trust_networks.domain.peer.model;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class RegisteredEmailDomainId {
    @NonNull UUID id;

    public static RegisteredEmailDomainId from(UUID id) {
        return new RegisteredEmailDomainId(id);
    }
    public static RegisteredEmailDomainId create() {
        return RegisteredEmailDomainId.from(UUID.randomUUID());
    }
}
