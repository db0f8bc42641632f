/*
 * Immutable domain event recording that a user downloaded a file's content from a storage slot.
 * The static now factory stamps the current time, draws a random event id and copies the slot id
 * and the file's own id into plain UUID fields. FileContentEvent turns those UUIDs back into typed
 * ids and uses the slot id as the aggregate id.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUser;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

@Value
public class FileContentDownloaded implements FileContentEvent {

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

    private FileContentDownloaded(
        @NonNull UniformPreciseTime when,
        @NonNull UUID atStorageSlotId,
        @NonNull UUID fileIdUsedForName,
        @NonNull File file,
        @NonNull SecutransferUser downloader) {
        // A fresh random id per instance, so two events built from identical inputs still differ
        // in eventId and are not equal under @Value's generated equals.
        this.eventId = UUID.randomUUID();
        this.when = when;
        this.atStorageSlotId = atStorageSlotId;
        this.fileIdUsedForName = fileIdUsedForName;
        this.file = file;
        this.downloader = downloader;
    }

    public static FileContentDownloaded now(
        FileContentStorageSlotId atStorageSlotId,
        File file,
        SecutransferUser downloader) {
        // The name id is always taken from the downloaded file itself, so fileIdUsedForName
        // matches file. A null slot id or file throws NullPointerException at getId or id() before
        // the constructor's checks run.
        return new FileContentDownloaded(
            UniformPreciseTime.now(),
            atStorageSlotId.getId(),
            file.id().getId(),
            file,
            downloader);
    }
}
