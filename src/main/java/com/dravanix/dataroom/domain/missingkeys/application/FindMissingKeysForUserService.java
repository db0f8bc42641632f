/*
 * Serves two lookups of missing file keys. resolve validates its inputs, then pages through the
 * file ids under a dataroom or folder in descending fileId order. It passes each page to
 * FindMissingKeysForUser and accumulates the keys until the requested count is reached or the
 * pages run out. findUserPublicKeyInformationWithMissingKeysForFile finds the users still lacking
 * a key for one file and returns their SecuPasses, capped at MAX_RESULT_COUNT.
 */
package com.dravanix.dataroom.domain.missingkeys.application;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.dataroom.domain.file.model.missingkeys.MissingKeys;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.files.model.FileKeyEncryptionError;
import com.dravanix.e2ee.domain.files.model.FileKeyEncryptionValidationError;
import com.dravanix.e2ee.domain.files.model.FileKeyEncryptionValidationErrorCode;
import com.dravanix.e2ee.domain.files.model.FindMissingKeysForUser;
import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKey;
import com.dravanix.e2ee.domain.secupass.model.SecuPass;
import com.dravanix.e2ee.domain.secupass.model.SecuPasses;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

@AllArgsConstructor
public class FindMissingKeysForUserService {

  /**
   * Both bounds are inclusive: a valid count or limit lies between 1 and 100.
   */
  public static final int MAX_RESULT_COUNT = 100;

  public static final int MIN_RESULT_COUNT = 1;

  private final FindMissingKeysForUser findMissingKeysForUser;

  private final Datarooms datarooms;

  private final Files files;

  private final SecuPasses secuPasses;

  private final MissingKeys missingKeys;

  public Either<FileDomainError, List<UserFileEncryptedKey>> resolve(
      String userIdAsString,
      ParentId parentId,
      @NonNull Integer requestedMaxResultCount,
      @Nullable String afterFileIdAsString,
      SecutransferUser currentlyAuthenticated,
      boolean isPending) {

    // The dataroom lookup comes first, so a missing dataroom fails before the count, cursor or
    // user id are validated.
    Optional<Dataroom> dataroom = datarooms.findBy(parentId.getInDataroomId());
    if (dataroom.isEmpty()) {
      return Result.fail(FileDomainError.from(FilesErrorCode.DATAROOM_DOES_NOT_EXIST));
    }

    if (!dataroom.get().isEncrypted()) {
      return Result.success(Collections.emptyList());
    }

    // Pending users and unencrypted datarooms both return an empty list rather than an error.
    if (isPending) {
      return Result.success(Collections.emptyList());
    }

    // For example, 0 and 101 fail, while 1 and 100 pass.
    if (requestedMaxResultCount > MAX_RESULT_COUNT || requestedMaxResultCount < MIN_RESULT_COUNT) {
      return Result.fail(FileDomainError.from(FilesErrorCode.REQUESTED_COUNT_OF_MISSING_USER_FILE_ENCRYPTED_KEYS_INVALID));
    }

    // A null cursor means paging starts at the first page of ids under the parent.
    FileId afterFileId = null;
    if (afterFileIdAsString != null) {
      UUID afterFileUUID;
      try {
        afterFileUUID = UUID.fromString(afterFileIdAsString);
      } catch (IllegalArgumentException e) {
        return Result.fail(FileDomainError.from(FilesErrorCode.FILE_ID_IS_NOT_VALID));
      }
      afterFileId = FileId.from(afterFileUUID);
    }

    var validUserId = SecutransferUserId.from(userIdAsString);
    if (Result.hasFailed(validUserId)) {
      return Result.fail(FileDomainError.from(FilesErrorCode.USER_ID_IS_NOT_VALID));
    }

    // When the requested user is the authenticated user, the result is always empty.
    if (currentlyAuthenticated.getId().equals(validUserId.get())) {
      return Result.success(Collections.emptyList());
    }

    return findMissingKeysForUserInParent(currentlyAuthenticated,
        validUserId.get(),
        parentId,
        requestedMaxResultCount,
        afterFileId
    );
  }

  private Either<FileDomainError, List<UserFileEncryptedKey>> findMissingKeysForUserInParent(
      SecutransferUser loggedInUser,
      SecutransferUserId missingFileEncryptedKeysUser,
      ParentId parentId,
      Integer requestedMaxResultCount,
      @Nullable FileId afterFileId) {

    // The page index stays at 0. Paging advances by passing the afterFileId cursor, and each page
    // holds up to requestedMaxResultCount ids.
    Pageable pageable = PageRequest.of(0, requestedMaxResultCount, Sort.by("fileId").descending());

    ArrayList<UserFileEncryptedKey> results = new ArrayList<>();
    Set<FileId> idsOfDescendantFilesOfParent = getIdsOfDescendantFilesOfParent(parentId, afterFileId, pageable);
    while (!idsOfDescendantFilesOfParent.isEmpty()) {
      List<UserFileEncryptedKey> missingUserFileEncryptedKeys = findMissingKeysForUser.resolve(
          loggedInUser,
          missingFileEncryptedKeysUser,
          idsOfDescendantFilesOfParent
      );

      // Example: with a requested count of 10, seven results already collected and a page yielding
      // five keys, maxItemsToAdd is 3. Only the first three keys are added, the size reaches 10,
      // and the loop breaks.
      int maxItemsToAdd = requestedMaxResultCount - results.size();
      if (missingUserFileEncryptedKeys.size() <= maxItemsToAdd) {
        results.addAll(missingUserFileEncryptedKeys);
      } else {
        List<UserFileEncryptedKey> subList = missingUserFileEncryptedKeys
            .subList(0, maxItemsToAdd);

        results.addAll(subList);
      }

      if (results.size() == requestedMaxResultCount) {
        break;
      }

      // The next page starts after the last id of the current set. The loop ends once a page of
      // ids comes back empty.
      idsOfDescendantFilesOfParent = getIdsOfDescendantFilesOfParent(parentId, lastFileId(idsOfDescendantFilesOfParent), pageable);
    }

    return Result.success(results);
  }

  private Set<FileId> getIdsOfDescendantFilesOfParent(
      ParentId parentId,
      @Nullable FileId
          afterFileId,
      Pageable pageable
  ) {
    if (parentId.isDataroom()) {
      return files.findPageOfIdsInDataroomAfter(parentId.getDataroom(), afterFileId, pageable);
    } else if (parentId.isFolder()) {
      return files.findPageOfIdsOfDescendantsForFolderAfter(parentId.getFolder(), afterFileId, pageable);
    }

    // Reached only when the ParentId reports neither a dataroom nor a folder.
    throw new IllegalStateException("The parent is neither a dataroom nor a folder");
  }

  /**
   * Takes the final element in the set's iteration order. orElseThrow would fail on an empty set,
   * but the loop calls this only with a non-empty set.
   */
  private static FileId lastFileId(Set<FileId> idsOfDescendantFilesOfParent) {
    return idsOfDescendantFilesOfParent
        .stream()
        .reduce((a, b) -> b)
        .orElseThrow();
  }

  public Either<FileKeyEncryptionError, List<SecuPass>> findUserPublicKeyInformationWithMissingKeysForFile(@NonNull FileId fileId, @Nullable Integer limit) {
    if (files.findById(fileId).isEmpty()) {
      return Result.fail(FileKeyEncryptionValidationError.from(FileKeyEncryptionValidationErrorCode.FILE_DOES_NOT_EXIST));
    }

    // A null limit defaults to MAX_RESULT_COUNT. An explicit limit must lie between 1 and 100.
    Pageable pageable = null;
    if (limit == null) {
      pageable = Pageable.ofSize(MAX_RESULT_COUNT);
    } else {
      if (limit > MAX_RESULT_COUNT || limit < MIN_RESULT_COUNT) {
        return Result.fail(FileKeyEncryptionValidationError.from(FileKeyEncryptionValidationErrorCode.LIMIT_FOR_FIND_SECUPASSES_INVALID));
      }
      pageable = Pageable.ofSize(limit);
    }
    List<SecutransferUserId> userIds = missingKeys.findUserIdsWithMissingKeysForFileFolderSharingEnabled(fileId, pageable);
    // With no user ids, the result returns early and the SecuPass lookup is skipped.
    if (userIds.isEmpty()) {
      return Result.success(List.of());
    }

    return Result.success(secuPasses.findByUserUuids(userIds.stream()
        .map(SecutransferUserId::getId)
        .toList()));
  }
}
