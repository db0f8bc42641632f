package com.dravanix.e2ee.domain.files.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/** Asks the key store to delete one user's encrypted keys of the given files. */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeletionOfUserFileEncryptedKeysForUserRequested implements DomainEvent {
  @NonNull UUID eventId = UUID.randomUUID();
  @NonNull UniformPreciseTime when;
  @NonNull SecutransferUserId userId;
  @NonNull Set<FileId> fileIds;

  public static DeletionOfUserFileEncryptedKeysForUserRequested now(
      SecutransferUserId userId, Set<FileId> fileIds) {
    return new DeletionOfUserFileEncryptedKeysForUserRequested(UniformPreciseTime.now(), userId, fileIds);
  }

  @Override
  public UUID getAggregateId() {
    return userId.getId();
  }
}
