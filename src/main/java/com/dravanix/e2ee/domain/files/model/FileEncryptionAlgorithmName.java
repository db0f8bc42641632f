package com.dravanix.e2ee.domain.files.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Encryption algorithm of a file's content, with the size in bytes of the authentication tag it
 * adds to each chunk.
 */
@Getter
@RequiredArgsConstructor
public enum FileEncryptionAlgorithmName {
    AES_GCM(16);

    private final int tagSize;
}
