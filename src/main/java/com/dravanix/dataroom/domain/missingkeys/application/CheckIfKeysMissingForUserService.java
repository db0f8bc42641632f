/*
 * Answers missing-key questions from the MissingKeys store. Two batch methods reshape the store's
 * rows: one into maps keyed by parent id and then user id, the other into a user-id map for a
 * single folder. The single-role check takes raw string ids, validates them, and applies dataroom,
 * pending and SecuPass rules in a fixed order before it asks the store.
 */
package com.dravanix.dataroom.domain.missingkeys.application;

import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.dataroom.domain.file.model.missingkeys.MissingKeys;
import com.dravanix.dataroom.domain.missingkeys.model.MissingKeyInfo;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.secupass.model.SecuPasses;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class CheckIfKeysMissingForUserService {

  private final SecuPasses secuPasses;

  private final Datarooms datarooms;

  private final MissingKeys missingKeys;

  public Map<UUID, Map<UUID, Boolean>> checkForUsersAndDatarooms(Set<UUID> dataroomIds, Set<UUID> secutransferUserIds) {
    // The local missingKeys list shadows the field, which is why the store is reached through
    // this.missingKeys.
    List<MissingKeyInfo> missingKeys = this.missingKeys.findMissingKeysForUsers(dataroomIds, secutransferUserIds);

    Map<UUID, Map<UUID, Boolean>> result = new HashMap<>();
    for (MissingKeyInfo info : missingKeys) {
      // Only pairs the store returned appear in the result. A parent or user with no row is
      // absent, so Map.get on it yields null. If two rows share a parent and user, the later row
      // overwrites the earlier one.
      result.computeIfAbsent(info.parentId(), k -> new HashMap<>()).put(info.userId().getId(), info.isMissing());
    }
    return result;
  }

  public Map<UUID, Boolean> checkForUsersInFolder(UUID folderId, Set<UUID> secutransferUserIds) {
    List<MissingKeyInfo> missingKeyInformationForUsersInFolder = missingKeys.isKeyMissingForUsersInFolder(folderId, secutransferUserIds);
    Map<UUID, Boolean> results = new HashMap<>();
    for (MissingKeyInfo info : missingKeyInformationForUsersInFolder) {
      results.put(info.userId().getId(), info.isMissing());
    }
    return results;
  }

  /**
   * The checks run in order, and the first one that decides ends the method: dataroom id validity,
   * dataroom existence, encryption, pending, user id validity, SecuPass presence, and finally the
   * store lookup.
   */
  public Either<FilesError, Boolean> checkForUserInDataroom(
      String potentiallyInvalidDataroomId,
      String potentiallyInvalidUserId,
      boolean isPending
  ) {
    var validDataroomId = DataroomId.from(potentiallyInvalidDataroomId);
    if (Result.hasFailed(validDataroomId)) {
      return Result.fail(FileDomainError.from(FilesErrorCode.DATAROOM_ID_IS_NOT_VALID));
    }

    DataroomId dataroomId = Result.getSuccess(validDataroomId);

    Optional<Dataroom> byDataroomId = datarooms.findBy(dataroomId);
    if (byDataroomId.isEmpty()) {
      return Result.fail(FileDomainError.from(FilesErrorCode.DATAROOM_DOES_NOT_EXIST));
    }

    // Encryption is checked before pending, so a pending role in an unencrypted dataroom gets
    // false, not true.
    if (!byDataroomId.get().isEncrypted()) {
      return Result.success(false);
    }

    // A pending role counts as missing before the user id is parsed, so an invalid user id is
    // never reported for pending roles.
    if (isPending) {
      return Result.success(true);
    }

    var validSecutransferUserId = SecutransferUserId.from(potentiallyInvalidUserId);
    if (Result.hasFailed(validSecutransferUserId)) {
      return Result.fail(FileDomainError.from(FilesErrorCode.USER_ID_IS_NOT_VALID));
    }
    SecutransferUserId secutransferUserId = Result.getSuccess(validSecutransferUserId);

    // A user without a SecuPass is reported as missing without querying the MissingKeys store.
    if (secuPasses.findBy(secutransferUserId).isEmpty()) {
      return Result.success(true);
    }

    return Result.success(missingKeys.isKeyMissingForUserInDataroom(dataroomId, secutransferUserId));
  }
}
