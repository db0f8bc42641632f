/*
 * Immutable domain event recording that a user fetched a file's content from a storage slot for
 * preview. Its fields and factory match the plain download event, so only the event type tells a
 * preview fetch apart from a full download. The now factory stamps the current time and a random
 * event id, and copies the slot UUID and the file's own UUID into the fields that FileContentEvent
 * exposes.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUser;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

@Value
public class FileContentDownloadedForPreview implements FileContentEvent {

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
    File file;

    @NonNull
    SecutransferUser downloader;

    private FileContentDownloadedForPreview(
        @NonNull UniformPreciseTime when,
        @NonNull UUID atStorageSlotId,
        @NonNull UUID fileIdUsedForName,
        @NonNull File file,
        @NonNull SecutransferUser downloader) {
        // Generated on every construction rather than passed in, so each event has a distinct id
        // even when all other fields match.
        this.eventId = UUID.randomUUID();
        this.when = when;
        this.atStorageSlotId = atStorageSlotId;
        this.fileIdUsedForName = fileIdUsedForName;
        this.file = file;
        this.downloader = downloader;
    }

    public static FileContentDownloadedForPreview now(
        FileContentStorageSlotId atStorageSlotId,
        File file,
        SecutransferUser downloader) {
        // The id used for the name always comes from the same File object stored in the event.
        return new FileContentDownloadedForPreview(
            UniformPreciseTime.now(),
            atStorageSlotId.getId(),
            file.id().getId(),
            file,
            downloader);
    }
}
