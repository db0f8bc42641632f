package com.dravanix.e2ee.domain.files.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/** Asks the key store to delete every user's encrypted key of one file. */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeletionOfUserFileEncryptedKeysForFileRequested implements DomainEvent {
  @NonNull UUID eventId = UUID.randomUUID();
  @NonNull UniformPreciseTime when;
  @NonNull UUID fileId;

  public static DeletionOfUserFileEncryptedKeysForFileRequested now(UUID fileId) {
    return new DeletionOfUserFileEncryptedKeysForFileRequested(UniformPreciseTime.now(), fileId);
  }

  @Override
  public UUID getAggregateId() {
    return fileId;
  }
}
