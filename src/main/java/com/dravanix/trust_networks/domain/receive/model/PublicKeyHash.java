/*
 * Validates a public key hash string and keeps its trimmed form. Blank, overlong or malformed
 * input returns INVALID_PUBLIC_KEY_HASH instead of throwing.
 */
package com.dravanix.trust_networks.domain.receive.model;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveDomainError;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveErrorCode;

import io.vavr.control.Either;

import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import static lombok.AccessLevel.PRIVATE;

/**
 * Value Object: Represents a validated public key hash.
 * Validates that the hash carries the algorithm prefix {@code "{SHA-512}"} followed by
 * the hash in hex format: {@code "{SHA-512}" + 128 hex characters}.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class PublicKeyHash {

    /**
     * A cheap pre-check before the regex runs. Any valid hash is much shorter: 9 prefix characters
     * plus 128 hex digits make 137.
     */
    private static final int MAX_LENGTH = 1024;
    /**
     * The prefix must match exactly, while the hex digits may be mixed case. For example,
     * "{SHA-512}" followed by 128 'a' characters passes, and the same with 127 fails.
     */
    private static final Pattern SHA512_PATTERN = Pattern.compile("^\\{SHA-512}[a-fA-F0-9]{128}$");

    @NonNull
    String value;

    public static Either<ReceiveDomainError, PublicKeyHash> from(final String hash) {
        if (hash == null || hash.trim().isEmpty()) {
            return Result.fail(ReceiveDomainError.from(ReceiveErrorCode.INVALID_PUBLIC_KEY_HASH));
        }

        final var trimmed = hash.trim();
        if (trimmed.length() > MAX_LENGTH) {
            return Result.fail(ReceiveDomainError.from(ReceiveErrorCode.INVALID_PUBLIC_KEY_HASH));
        }

        if (!SHA512_PATTERN.matcher(trimmed).matches()) {
            return Result.fail(ReceiveDomainError.from(ReceiveErrorCode.INVALID_PUBLIC_KEY_HASH));
        }

        return Result.success(new PublicKeyHash(trimmed));
    }
}
