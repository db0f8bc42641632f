/*
 * Turns a string into a UUID value object and reports malformed input as INVALID_ACCESSIBLE_UUID
 * instead of throwing. A second factory wraps a UUID that is already parsed.
 */
package com.dravanix.trust_networks.domain.receive.model;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveDomainError;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveErrorCode;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import static lombok.AccessLevel.PRIVATE;

/**
 * Value Object: Represents a unique identifier for an accessible delivery.
 * Validates that the provided string can be parsed as a valid UUID.
 * Inputs longer than 255 characters are rejected.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class AccessibleUuid {

    private static final int MAX_LENGTH = 255;

    @NonNull
    UUID value;

    public static Either<ReceiveDomainError, AccessibleUuid> from(final String uuidString) {
        if (uuidString == null || uuidString.trim().isEmpty()) {
            return Result.fail(ReceiveDomainError.from(ReceiveErrorCode.INVALID_ACCESSIBLE_UUID));
        }

        final var trimmed = uuidString.trim();
        // Length is capped before parsing, so overly long input is rejected cheaply.
        if (trimmed.length() > MAX_LENGTH) {
            return Result.fail(ReceiveDomainError.from(ReceiveErrorCode.INVALID_ACCESSIBLE_UUID));
        }

        // UUID.fromString throws IllegalArgumentException for malformed text, and that exception
        // is mapped to the domain error. Surrounding whitespace has already been trimmed.
        try {
            final var uuid = UUID.fromString(trimmed);
            return Result.success(new AccessibleUuid(uuid));
        } catch (final IllegalArgumentException e) {
            return Result.fail(ReceiveDomainError.from(ReceiveErrorCode.INVALID_ACCESSIBLE_UUID));
        }
    }

    public static AccessibleUuid from(final UUID uuid) {
        return new AccessibleUuid(uuid);
    }
}
