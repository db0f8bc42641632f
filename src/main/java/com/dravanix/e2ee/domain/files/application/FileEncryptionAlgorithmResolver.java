/*
 * The algorithm new files are encrypted with.
 */
package com.dravanix.e2ee.domain.files.application;

import com.dravanix.e2ee.domain.files.model.FileEncryptionAlgorithmName;

import org.springframework.stereotype.Component;

@Component
public class FileEncryptionAlgorithmResolver {
    /**
     * Always answers AES_GCM, with its 16-byte tag per encrypted chunk; nothing here chooses an
     * algorithm per file or from configuration.
     */
    public FileEncryptionAlgorithmName resolve() {
        return FileEncryptionAlgorithmName.AES_GCM;
    }
}
