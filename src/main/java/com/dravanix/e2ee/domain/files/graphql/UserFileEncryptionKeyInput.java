/*
 * GraphQL input: a file's key, encrypted for the user with the given id.
 */
package com.dravanix.e2ee.domain.files.graphql;

import lombok.Data;

@Data
public class UserFileEncryptionKeyInput {
    private String userId;
    private String encryptedFileKey;
}
