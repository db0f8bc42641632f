/*
 * Secret string of a public link, either wrapped as given or freshly generated. newValue fills 32
 * bytes from SecureRandom and encodes them as URL-safe Base64 without padding, which yields 43
 * characters.
 */
package com.dravanix.dataroom.domain.access.publiclink.model;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Objects;

public record PublicLinkTokenValue(String value) {

    private static final int TOKEN_BYTE_LENGTH = 32;
    private static final SecureRandom RANDOM = new SecureRandom();

    public PublicLinkTokenValue {
        Objects.requireNonNull(value);
    }

    public static PublicLinkTokenValue from(String value) {
        return new PublicLinkTokenValue(value);
    }

    public static PublicLinkTokenValue newValue() {
        final var bytes = new byte[TOKEN_BYTE_LENGTH];
        RANDOM.nextBytes(bytes);
        final var value = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        return new PublicLinkTokenValue(value);
    }

    @Override
    public String toString() {
        // The secret is masked in string output, so logging the record does not print it.
        return "PublicLinkTokenValue(***)";
    }
}
