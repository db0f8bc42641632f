package com.dravanix.e2ee.domain.files.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/** Every user with access to the file has its key. */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AllUserFileEncryptedKeysForFileRegistered implements DomainEvent {
  @NonNull UUID eventId = UUID.randomUUID();
  @NonNull UniformPreciseTime when;
  @NonNull FileId fileId;

  public static AllUserFileEncryptedKeysForFileRegistered now(FileId fileId) {
    return new AllUserFileEncryptedKeysForFileRegistered(UniformPreciseTime.now(), fileId);
  }

  @Override
  public UUID getAggregateId() {
    return fileId.getId();
  }
}
