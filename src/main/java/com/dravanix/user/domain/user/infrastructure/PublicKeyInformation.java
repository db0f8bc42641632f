/*
 * A user's public key and its hash, either of which may be absent.
 */
package com.dravanix.user.domain.user.infrastructure;

import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Equality and toString cover all four fields, though userId and e-mail have no getters; only the
 * key and its hash can be read, each wrapped in an Optional.
 */
@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class PublicKeyInformation {

    private final UUID userId;
    private final String email;
    private final String publicKey;
    private final String publicKeyHash;

    public static PublicKeyInformation from(UUID userId, String email, String publicKey, String publicKeyHash) {
        return new PublicKeyInformation(userId, email, publicKey, publicKeyHash);
    }

    /**
     * A null key, as SecutransferUser.from passes for a user without a SecuPass, comes back as
     * Optional.empty().
     */
    public Optional<String> getPublicKey() {
        return Optional.ofNullable(publicKey);
    }

    public Optional<String> getPublicKeyHash() {
        return Optional.ofNullable(publicKeyHash);
    }
}
