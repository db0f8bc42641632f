/*
 * A file is gone: all users' keys for it are to be deleted.
 */
package com.dravanix.e2ee.domain.files.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

@Value
public class DeletionOfUserFileEncryptedKeysForFileRequested implements DomainEvent {
    @NonNull UUID eventId;
    @NonNull UniformPreciseTime when;
    /**
     * Kept as a raw UUID rather than a FileId; the listener wraps it before deleting.
     */
    @NonNull UUID fileId;

    /**
     * Fresh random id and current time on every call.
     */
    public static DeletionOfUserFileEncryptedKeysForFileRequested now(UUID fileId) {
        return new DeletionOfUserFileEncryptedKeysForFileRequested(UUID.randomUUID(), UniformPreciseTime.now(), fileId);
    }

    @Override
    public UUID getAggregateId() {
        // The aggregate is the file whose keys are to go, the same UUID as fileId.
        return fileId;
    }
}
