/*
 * Immutable result of a public key lookup. User id and email are required, and Lombok rejects null
 * for them when build() runs. The key and its hash may be null and are exposed only through
 * Optional getters. The constructor is package-private, so outside code creates instances through
 * the public builder.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import com.dravanix.trust_networks.domain.user.model.UserEmail;
import com.dravanix.trust_networks.domain.user.model.UserId;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * Value object representing the result of requesting a public key via a direct connector.
 */
@Value
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class PublicKeyInformation {

    @NonNull
    UserId userId;
    @NonNull
    UserEmail userEmail;
    String publicKey;
    String publicKeyHash;

    /**
     * Returns the public key if present.
     *
     * @return optional public key
     */
    public Optional<String> getPublicKey() {
        return Optional.ofNullable(publicKey);
    }

    /**
     * Returns the public key hash if present.
     *
     * @return optional public key hash
     */
    public Optional<String> getPublicKeyHash() {
        return Optional.ofNullable(publicKeyHash);
    }

}
