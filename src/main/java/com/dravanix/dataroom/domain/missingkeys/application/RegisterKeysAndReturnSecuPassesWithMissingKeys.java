/*
 * Registers encrypted file keys for a file, then looks up to MAX_RESULT_COUNT users who still lack
 * a key for it. Registration is finalized only when that lookup returns nobody. The SecuPasses of
 * users still missing keys are returned, so the caller can encrypt keys for them.
 */
package com.dravanix.dataroom.domain.missingkeys.application;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.files.application.RegisterUserFileEncryptionKeysService;
import com.dravanix.e2ee.domain.files.graphql.UserFileEncryptionKeyInput;
import com.dravanix.e2ee.domain.files.model.FileKeyEncryptionError;
import com.dravanix.e2ee.domain.secupass.model.SecuPass;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class RegisterKeysAndReturnSecuPassesWithMissingKeys {

  private final RegisterUserFileEncryptionKeysService registerUserFileEncryptionKeysService;
  private final FindMissingKeysForUserService findMissingKeysForUserService;

  public Either<FileKeyEncryptionError, List<SecuPass>> registerUserFileEncryptionKeysOnlyAndReturnUserPublicKeysWithMissingKeys(
      UUID fileUUID,
      Collection<UserFileEncryptionKeyInput> userFileEncryptionKeyInputs,
      SecutransferUser currentlyAuthenticatedUser) {
    var registerUserKeyResult = registerUserFileEncryptionKeysService.registerUserFileEncryptionKey(
        fileUUID,
        userFileEncryptionKeyInputs,
        currentlyAuthenticatedUser
    );

    if (Result.hasFailed(registerUserKeyResult)) {
      // The left value is cast to FileKeyEncryptionError to match this method's return type. An
      // error of any other type would raise a ClassCastException here.
      return Result.fail((FileKeyEncryptionError) registerUserKeyResult.getLeft());
    }

    Either<FileKeyEncryptionError, List<SecuPass>> usersWithMissingKeysForFile = findMissingKeysForUserService
        .findUserPublicKeyInformationWithMissingKeysForFile(FileId.from(fileUUID), FindMissingKeysForUserService.MAX_RESULT_COUNT);

    // When the missing-key lookup fails, nothing is finalized, although the key registration above
    // has already succeeded.
    if (Result.hasFailed(usersWithMissingKeysForFile)) {
      return Result.fail(usersWithMissingKeysForFile.getLeft());
    }

    // Finalization depends on an empty first page of at most MAX_RESULT_COUNT users, so any user
    // still lacking a key keeps the file unfinalized.
    if (usersWithMissingKeysForFile.get().isEmpty()) {
      registerUserFileEncryptionKeysService.finalizeKeyRegistrationForFile(FileId.from(fileUUID));
    }

    return Result.success(usersWithMissingKeysForFile.get());
  }
}
