/*
 * A user lost access to files: the user's keys for them are to be deleted.
 */
package com.dravanix.e2ee.domain.files.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Set;
import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

@Value
public class DeletionOfUserFileEncryptedKeysForUserRequested implements DomainEvent {
    @NonNull UUID eventId;
    @NonNull UniformPreciseTime when;
    @NonNull SecutransferUserId userId;
    @NonNull Set<FileId> fileIds;

    public static DeletionOfUserFileEncryptedKeysForUserRequested now(SecutransferUserId userId, Set<FileId> fileIds) {
        // Set.copyOf takes an unmodifiable copy, so later changes to the caller's set do not alter
        // the event. It throws a NullPointerException on a null set or a null element.
        return new DeletionOfUserFileEncryptedKeysForUserRequested(UUID.randomUUID(), UniformPreciseTime.now(), userId, Set.copyOf(fileIds));
    }

    @Override
    public UUID getAggregateId() {
        // Keyed by the user who lost access rather than by a file, since one event spans several
        // files.
        return userId.getId();
    }
}
