package com.dravanix.e2ee.domain.files.application;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.e2ee.domain.files.graphql.UserFileEncryptionKeyInput;
import com.dravanix.e2ee.domain.files.model.FileKeyEncryptionError;
import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKey;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/** Port of the key store: stores users' encrypted file keys and finalizes a file's keys. */
public interface RegisterUserFileEncryptionKeysService {

  Either<FileKeyEncryptionError, List<UserFileEncryptedKey>> registerUserFileEncryptionKey(
      UUID fileUuid, Collection<UserFileEncryptionKeyInput> inputs, SecutransferUser user);

  void finalizeKeyRegistrationForFile(FileId fileId);
}
