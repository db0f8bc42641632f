/*
 * Immutable event marking a storage slot's content as finalized with a known size for a given
 * file. Unlike the download events, it keeps only the file id and not the File object. The now
 * factory stamps the current time and a random event id and unwraps the typed ids into UUID
 * fields.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

@Value
public class FileContentFinalized implements FileContentEvent {

    @NonNull
    UUID eventId;

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID atStorageSlotId;

    @NonNull
    UUID fileIdUsedForName;

    @Override @NonNull public UUID getAtStorageSlotId() {
        return atStorageSlotId;
    }

    @Override @NonNull public UUID getFileIdUsedForName() {return fileIdUsedForName;}

    @NonNull
    FileSize fileSize;

    private FileContentFinalized(
        @NonNull UniformPreciseTime when,
        @NonNull UUID atStorageSlotId,
        @NonNull UUID fileIdUsedForName,
        @NonNull FileSize fileSize) {
        this.eventId = UUID.randomUUID();
        this.when = when;
        this.atStorageSlotId = atStorageSlotId;
        this.fileIdUsedForName = fileIdUsedForName;
        this.fileSize = fileSize;
    }

    public static FileContentFinalized now(
        FileContentStorageSlotId atStorageSlotId,
        FileId forFile,
        FileSize fileSize) {
        // Both typed ids are unwrapped here, so a null atStorageSlotId or forFile throws
        // NullPointerException at getId before the constructor's @NonNull checks run.
        return new FileContentFinalized(
            UniformPreciseTime.now(), atStorageSlotId.getId(), forFile.getId(), fileSize);
    }
}
