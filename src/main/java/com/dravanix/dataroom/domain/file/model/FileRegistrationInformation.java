/*
 * Immutable bundle of what is needed to register a file: its id, whether and how it is encrypted,
 * whether and in what size it is chunked, its transfer size and its version information. It is
 * built only through from(), which passes its arguments straight to the private constructor.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformation;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.e2ee.domain.files.model.FileEncryptionAlgorithmName;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileRegistrationInformation {

    FileId fileId;

    boolean encrypted;

    FileEncryptionAlgorithmName encryptionAlgorithm;

    boolean chunked;

    ChunkSize chunkSize;

    FileTransferSize transferSize;

    FileVersionInformation fileVersionInformation;

    public static FileRegistrationInformation from(FileId fileId,
                                                   boolean encrypted,
                                                   FileEncryptionAlgorithmName encryptionAlgorithm,
                                                   boolean chunked,
                                                   ChunkSize chunkSize,
                                                   FileTransferSize transferSize,
                                                   FileVersionInformation fileVersionInformation) {
        // Arguments are stored as given: nothing is null-checked, and the flags are not compared
        // with encryptionAlgorithm or chunkSize.
        return new FileRegistrationInformation(fileId, encrypted, encryptionAlgorithm, chunked, chunkSize, transferSize, fileVersionInformation);
    }
}
