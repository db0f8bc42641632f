package com.dravanix.e2ee.domain.files.graphql;

import java.util.UUID;

import lombok.Data;

/** GraphQL input: one user's encrypted key of a file. */
@Data
public class UserFileEncryptionKeyInput {
  private UUID userId;
  private String encryptedKey;
}
