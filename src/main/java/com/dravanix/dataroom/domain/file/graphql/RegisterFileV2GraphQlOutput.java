/*
 * Immutable result of registerFileV2. It holds the file id, an upload permit token, a part size
 * and the storage API paths for uploading parts, completing and aborting, plus the file version
 * details.
 */
package com.dravanix.dataroom.domain.file.graphql;

import com.dravanix.dataroom.domain.dataroomcontentview.graphql.fileversion.FileVersionInformationGraphQlView;
import com.dravanix.e2ee.domain.files.model.FileEncryptionAlgorithmName;

import java.util.Objects;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

public record RegisterFileV2GraphQlOutput(
        UUID fileId,
        String uploadPermit,
        long partSize,
        @Nullable Encryption encryption,
        String uploadPartUrl,
        String completeUploadUrl,
        String abortUrl,
        FileVersionInformationGraphQlView fileVersionInformation) {

    /**
     * Present only for encrypted files. The compact constructor rejects a null algorithm, so any
     * Encryption that exists always names one.
     */
    public record Encryption(
            FileEncryptionAlgorithmName algorithm,
            long chunkSize) {
        public Encryption {
            Objects.requireNonNull(algorithm, "algorithm must not be null");
        }
    }
}
