/*
 * Wraps a fixed-length 30-character secret, either validated from an incoming string with from or
 * freshly generated with create. The private constructor means those two factories are the only
 * ways to obtain one.
 */
package com.dravanix.trust_networks.domain.connection.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionArgumentNameCode;

import io.vavr.control.Either;

import java.security.SecureRandom;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * A secret to identify the other partner. It is to be kept secret and transmitted via secure channels only (e.g. TLS).
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class OpaqueToken {
    private static final int LENGTH = 30;
    @NonNull
    String value;

    public static Either<ArgumentRelatedValidationErrors, OpaqueToken> from(final String value) {
        // Only null and the length are checked, so any 30-character string is accepted; failures
        // carry the TOKEN argument name.
        if (value == null || value.length() != LENGTH) {
            return Result.fail(ArgumentRelatedValidationErrors
                    .from(ConnectionArgumentNameCode.TOKEN, ValidationErrorCode.NOT_AN_ALLOWED_VALUE));
        }
        return Result.success(new OpaqueToken(value));
    }

    /**
     * Creates an opaque token with cryptographically secure random data.
     * The tokens are URL-safe, too, and can be used as path variables.
     *
     * @return a new random token
     */
    public static OpaqueToken create() {
        // With start and end both 0 and letters and numbers enabled, the characters are drawn from
        // ASCII letters and digits, so every created token also passes from.
        final String randomValue = RandomStringUtils.random(LENGTH, 0, 0, true, true,
                null, new SecureRandom());
        return new OpaqueToken(randomValue);
    }

}
