/*
 * Cryptographic helpers, reached through getInstance().
 */
package com.dravanix.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * The constructor is private, so INSTANCE is the only object, and its one SecureRandom serves
 * every key.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class CryptoUtil {

    private static final CryptoUtil INSTANCE = new CryptoUtil();

    private final SecureRandom secureRandom = new SecureRandom();

    public static CryptoUtil getInstance() {
        return INSTANCE;
    }

    /**
     * A new random AES key of the given length in bits (128, 192 or 256).
     */
    public SecretKey generateRandomAESKey(int bits) {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            // KeyGenerator rejects a key size that AES does not support with an unchecked
            // InvalidParameterException.
            keyGenerator.init(bits, secureRandom);
            return keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception becomes an unchecked one, so callers need no throws clause.
            throw new IllegalStateException("AES is not available", e);
        }
    }
}
