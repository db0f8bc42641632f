/*
 * Every user who may read a file now holds a key for it.
 */
package com.dravanix.e2ee.domain.files.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

@Value
public class AllUserFileEncryptedKeysForFileRegistered implements DomainEvent {
    @NonNull UUID eventId;
    @NonNull UniformPreciseTime when;
    @NonNull FileId fileId;

    /**
     * Every call gets a fresh random event id and the current time, so two calls for the same file
     * give two distinct events.
     */
    public static AllUserFileEncryptedKeysForFileRegistered now(FileId fileId) {
        return new AllUserFileEncryptedKeysForFileRegistered(UUID.randomUUID(), UniformPreciseTime.now(), fileId);
    }

    /**
     * Keyed by the file, so all such events for one file share one aggregate id.
     */
    @Override
    public UUID getAggregateId() {
        return fileId.getId();
    }
}
