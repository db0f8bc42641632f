package com.dravanix.e2ee.domain.files.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import lombok.Value;

/** One user's encrypted key of one file. */
@Value(staticConstructor = "from")
public class UserFileEncryptedKey {
  SecutransferUserId userId;
  FileEncryptionMetaData fileEncryptionMetaData;
  String encryptedKey;
}
