/*
 * Validates a raw access key string and wraps its trimmed form in an immutable value object. It
 * returns either the key or an INVALID_ACCESS_KEY error instead of throwing. The checks run in
 * order: blank input, overall length, hex characters, then hex length range. Every failure yields
 * the same error code.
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
 * Value Object: Represents an access key for receiving deliveries.
 * Keys are represented as hex strings with length between 64 and 1024 characters.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class AccessKey {

    /**
     * This outer bound is checked before the regex, so oversized input fails without being
     * scanned. The hex length range checked later is tighter.
     */
    private static final int MAX_LENGTH = 8192;
    private static final int MIN_HEX_LENGTH = 64;
    private static final int MAX_HEX_LENGTH = 1024;
    private static final Pattern HEX_PATTERN = Pattern.compile("^[a-fA-F0-9]+$");

    @NonNull
    String value;

    public static Either<ReceiveDomainError, AccessKey> from(final String key) {
        if (key == null || key.trim().isEmpty()) {
            return Result.fail(ReceiveDomainError.from(ReceiveErrorCode.INVALID_ACCESS_KEY));
        }

        final var trimmed = key.trim();
        if (trimmed.length() > MAX_LENGTH) {
            return Result.fail(ReceiveDomainError.from(ReceiveErrorCode.INVALID_ACCESS_KEY));
        }

        if (!HEX_PATTERN.matcher(trimmed).matches()) {
            return Result.fail(ReceiveDomainError.from(ReceiveErrorCode.INVALID_ACCESS_KEY));
        }

        // For example, 63 hex characters fail, 64 or 1024 pass, and 1025 fail. The stored value
        // keeps the original letter case.
        if (trimmed.length() < MIN_HEX_LENGTH || trimmed.length() > MAX_HEX_LENGTH) {
            return Result.fail(ReceiveDomainError.from(ReceiveErrorCode.INVALID_ACCESS_KEY));
        }

        return Result.success(new AccessKey(trimmed));
    }
}
