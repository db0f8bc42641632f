/*
 * Encrypts and decrypts strings with AES-GCM under a 32-byte key parsed from hex. Each result
 * packs a random IV ahead of the ciphertext and tag in one Base64 string. encrypt and decrypt must
 * use the same key and the same fixed IV and tag lengths. Any failure in either direction surfaces
 * as IllegalStateException.
 */
package com.dravanix.trust_networks.domain.peer.model;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility for AES-256-GCM encryption of strings.
 *
 * <p>Wire format: {@code Base64( IV (12 bytes) || ciphertext || GCM auth tag )}
 *
 * <p>Key encryption key (KEK) must be a 64-character hex string representing 32 bytes.
 */
public final class KeyEncryption {

    private static final String ALGORITHM          = "AES/GCM/NoPadding";
    private static final int    IV_LENGTH_BYTES     = 12;
    private static final int    TAG_LENGTH_BITS     = 128;
    private static final int    KEY_LENGTH_BYTES    = 32;

    /**
     * One shared SecureRandom draws the IVs for all calls.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private KeyEncryption() {}

    public static SecretKey parseHexKey(String hex) {
        // Odd-length or non-hex input makes parseHex throw IllegalArgumentException before the
        // length check runs.
        var bytes = HexFormat.of().parseHex(hex);
        if (bytes.length != KEY_LENGTH_BYTES) {
            throw new IllegalArgumentException(
                "Key encryption key must be exactly %d bytes (got %d)".formatted(KEY_LENGTH_BYTES, bytes.length));
        }
        return new SecretKeySpec(bytes, "AES");
    }

    public static String encrypt(String plaintext, SecretKey key) {
        try {
            var iv = new byte[IV_LENGTH_BYTES];
            // A new random IV on each call, so the same plaintext encrypts to a different output
            // every time.
            SECURE_RANDOM.nextBytes(iv);

            var cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH_BITS, iv));

            var ciphertext = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));

            // E.g. a 5-byte plaintext gives 21 bytes from doFinal (5 of ciphertext plus 16 of
            // tag), 33 bytes combined and 44 Base64 characters.
            var combined = ByteBuffer.allocate(IV_LENGTH_BYTES + ciphertext.length)
                    .put(iv)
                    .put(ciphertext)
                    .array();

            return Base64.getEncoder().encodeToString(combined);
        } catch (Exception e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    public static String decrypt(String encryptedBase64, SecretKey key) {
        try {
            var buf = ByteBuffer.wrap(Base64.getDecoder().decode(encryptedBase64));

            var iv = new byte[IV_LENGTH_BYTES];
            // Input shorter than 12 bytes makes get throw, which ends as IllegalStateException; a
            // wrong key or altered bytes fail tag verification in doFinal with the same result.
            buf.get(iv);

            var ciphertext = new byte[buf.remaining()];
            buf.get(ciphertext);

            var cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH_BITS, iv));

            return new String(cipher.doFinal(ciphertext), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("Decryption failed", e);
        }
    }
}
