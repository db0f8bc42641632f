/*
 * A user registered encrypted file keys for another user, who thereby got access to the files.
 * forSecutransferUserId is the user who registered the keys, secutransferUserIdWhoGotGrantedAccess
 * the one they were encrypted for.
 */
package com.dravanix.e2ee.domain.files.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

@Value
public class UserFileEncryptedKeysForUserRegistered implements DomainEvent {
    @NonNull UUID eventId;
    @NonNull UniformPreciseTime when;
    @NonNull SecutransferUserId forSecutransferUserId;
    @NonNull SecutransferUserId secutransferUserIdWhoGotGrantedAccess;
    @NonNull List<UserFileEncryptedKey> userFileEncryptedKeys;

    public static UserFileEncryptedKeysForUserRegistered now(SecutransferUserId registeredBy, SecutransferUserId grantedTo,
                                                             List<UserFileEncryptedKey> keys) {
        return new UserFileEncryptedKeysForUserRegistered(UUID.randomUUID(), UniformPreciseTime.now(), registeredBy, grantedTo, keys);
    }

    @Override
    public UUID getAggregateId() {
        return secutransferUserIdWhoGotGrantedAccess.getId();
    }
}
