package com.dravanix.e2ee.domain.files.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/** Keys were stored for a user, by the user who granted the access. */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class UserFileEncryptedKeysForUserRegistered implements DomainEvent {
  @NonNull UUID eventId = UUID.randomUUID();
  @NonNull UniformPreciseTime when;
  @NonNull SecutransferUserId forSecutransferUserId;
  @NonNull SecutransferUserId secutransferUserIdWhoGotGrantedAccess;
  @NonNull List<UserFileEncryptedKey> userFileEncryptedKeys;

  public static UserFileEncryptedKeysForUserRegistered now(
      SecutransferUserId forUser, SecutransferUserId grantedBy, List<UserFileEncryptedKey> keys) {
    return new UserFileEncryptedKeysForUserRegistered(UniformPreciseTime.now(), forUser, grantedBy, keys);
  }

  @Override
  public UUID getAggregateId() {
    return forSecutransferUserId.getId();
  }
}
