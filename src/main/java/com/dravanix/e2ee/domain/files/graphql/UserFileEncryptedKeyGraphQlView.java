/*
 * GraphQL view of one user's encrypted key of a file.
 */
package com.dravanix.e2ee.domain.files.graphql;

import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKey;

import java.util.UUID;

import lombok.Value;

@Value
public class UserFileEncryptedKeyGraphQlView {
    UUID fileId;
    UUID userId;
    String encryptedFileKey;

    /**
     * Flattens the nested ids to plain UUIDs: the file id from the key's metadata and the user id
     * from its SecutransferUserId. The encrypted key text passes through unchanged.
     */
    public static UserFileEncryptedKeyGraphQlView from(UserFileEncryptedKey key) {
        return new UserFileEncryptedKeyGraphQlView(key.getFileEncryptionMetaData().getFileId().getId(),
                key.getSecutransferUserId().getId(), key.getEncryptedFileKey());
    }
}
