/*
 * Immutable result of the registerFile mutation. It tells the client the new file id, whether the
 * content is encrypted and with which algorithm, whether it is chunked and how large a chunk is,
 * plus the file version details.
 */
package com.dravanix.dataroom.domain.file.graphql;

import com.dravanix.dataroom.domain.dataroomcontentview.graphql.fileversion.FileVersionInformationGraphQlView;
import com.dravanix.e2ee.domain.files.model.FileEncryptionAlgorithmName;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class RegisterFileGraphqlOutput {
    UUID fileId;
    boolean encrypted;
    FileEncryptionAlgorithmName encryptionAlgorithm;
    boolean chunked;
    /**
     * Boxed so that it can be null, which RegisterFileGraphQLService passes on when the
     * registration carries no chunk size.
     */
    Long chunkSize;
    FileVersionInformationGraphQlView fileVersionInformation;

    /**
     * The only way to build an instance, since the all-args constructor is private; the arguments
     * are stored in declaration order.
     */
    public static RegisterFileGraphqlOutput from(final UUID fileId,
                                                 final boolean encrypted,
                                                 final FileEncryptionAlgorithmName encryptionAlgorithm,
                                                 final boolean chunked,
                                                 final Long chunkSize,
                                                 final FileVersionInformationGraphQlView fileVersionInformation) {
        return new RegisterFileGraphqlOutput(fileId, encrypted, encryptionAlgorithm, chunked, chunkSize,
                fileVersionInformation);
    }
}
