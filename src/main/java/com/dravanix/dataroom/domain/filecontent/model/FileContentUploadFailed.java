/*
 * Immutable event saying that storing a file's content failed. It carries the error, the storage
 * slot's raw UUID and the raw UUID of the file used for naming, and it is stamped with the time it
 * was created.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileContentUploadFailed implements FileContentEvent {

    /**
     * Lombok leaves this initialised final field out of the generated constructor, so every
     * instance gets its own random id.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;
    @NonNull
    FileContentUploadError error;
    @NonNull
    UUID atStorageSlotId;
    @NonNull
    UUID fileIdUsedForName;

    /**
     * The constructor is private, so this is the only way to build the event; it unwraps both
     * typed ids into plain UUIDs.
     */
    public static FileContentUploadFailed now(final FileContentUploadError error,
                                              final FileContentStorageSlotId atStorageSlotId,
                                              final FileId fileIdUsedForName) {
        return new FileContentUploadFailed(UniformPreciseTime.now(), error, atStorageSlotId.getId(), fileIdUsedForName.getId());
    }
}
