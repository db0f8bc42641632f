/*
 * The algorithms a file's content is encrypted with, each with the size in bytes of the
 * authentication tag that every encrypted chunk carries.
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
