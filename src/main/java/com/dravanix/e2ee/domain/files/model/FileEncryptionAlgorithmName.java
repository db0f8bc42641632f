/*
 * Encryption algorithm of an end-to-end encrypted file, with the size in bytes of the
 * authentication tag it adds to each encrypted chunk.
 */
package com.dravanix.e2ee.domain.files.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum FileEncryptionAlgorithmName {
    AES_GCM(16);

    private final int tagSize;
}
