/*
 * Immutable domain event recording that a file was marked for sharing in a dataroom, with its
 * name, sizes, parent, version, uploader and upload details. Instances come only from the two
 * static now factories. The shorter factory fills in UploadProtocol.V1 and no chunk size, then
 * delegates to the full one. The full factory unwraps the typed ids into raw UUIDs, stamps the
 * event time and calls the private constructor, which adds a random eventId. Lombok @NonNull
 * rejects null for every value except singleStorageSlotChunkSize.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

@Value
public class FileWasIntendedForSharing implements FileEvent {
    /**
     * Never supplied by callers, so two events built from identical arguments still differ in
     * equals because they get different random ids.
     */
    @NonNull UUID eventId;
    /**
     * Set to the moment the event object is built, whereas intendedForSharingAt is whatever
     * instant the caller passes in.
     */
    @NonNull
    UniformPreciseTime when;
    @NonNull
    UniformPreciseTime intendedForSharingAt;
    /**
     * Stored as a raw UUID; the factory unwraps it from a FileId, and does the same for
     * containingDataroom, sharerId and lastModifiedBy.
     */
    @NonNull UUID fileId;
    @NonNull UUID containingDataroom;
    @NonNull FileSystemCompatibleName fileName;
    @NonNull FileContentSize contentSize;
    @NonNull FileTransferSize transferSize;
    @NonNull UUID sharerId;
    @NonNull UniformPreciseTime fileSystemLastModified;
    @NonNull UUID lastModifiedBy;
    @NonNull ParentId parentId;
    @NonNull Boolean inChunks;
    @NonNull FileVersionSetId versionSetId;
    @NonNull FileVersion versionNumber;
    @NonNull UploadSource uploadSource;
    @NonNull UploadProtocol uploadProtocol;
    /**
     * The only nullable field, and the short now overload always leaves it null.
     */
    @Nullable ChunkSize singleStorageSlotChunkSize;

    private FileWasIntendedForSharing(
        @NonNull final UniformPreciseTime when,
        @NonNull final UniformPreciseTime intendedForSharingAt,
        @NonNull final UUID fileId,
        @NonNull final UUID containingDataroom,
        @NonNull final FileSystemCompatibleName fileName,
        @NonNull final FileContentSize contentSize,
        @NonNull final FileTransferSize transferSize,
        @NonNull final UUID sharerId,
        @NonNull final UniformPreciseTime fileSystemLastModified,
        @NonNull final UUID lastModifiedBy,
        @NonNull final ParentId parentId,
        @NonNull final Boolean inChunks,
        @NonNull final FileVersionSetId versionSetId,
        @NonNull final FileVersion versionNumber,
        @NonNull final UploadSource uploadSource,
        @NonNull final UploadProtocol uploadProtocol,
        final @Nullable ChunkSize singleStorageSlotChunkSize
    ) {
        // A fresh random id is generated on every construction and is never taken from a
        // parameter.
        this.eventId = UUID.randomUUID();
        this.when = when;
        this.intendedForSharingAt = intendedForSharingAt;
        this.fileId = fileId;
        this.containingDataroom = containingDataroom;
        this.fileName = fileName;
        this.contentSize = contentSize;
        this.transferSize = transferSize;
        this.sharerId = sharerId;
        this.fileSystemLastModified = fileSystemLastModified;
        this.lastModifiedBy = lastModifiedBy;
        this.parentId = parentId;
        this.inChunks = inChunks;
        this.versionSetId = versionSetId;
        this.versionNumber = versionNumber;
        this.uploadSource = uploadSource;
        this.uploadProtocol = uploadProtocol;
        this.singleStorageSlotChunkSize = singleStorageSlotChunkSize;
    }

    /**
     * Convenience overload that delegates with UploadProtocol.V1 and a null
     * singleStorageSlotChunkSize.
     */
    public static FileWasIntendedForSharing now(
        final UniformPreciseTime intendedForSharingAt,
        final DataroomId containingDataroom,
        final FileId fileId,
        final FileSystemCompatibleName fileName,
        final FileContentSize contentSize,
        final FileTransferSize transferSize,
        final SecutransferUserId sharerId,
        final UniformPreciseTime fileSystemLastModified,
        final SecutransferUserId lastModifiedBy,
        final ParentId parentId,
        final Boolean inChunks,
        final FileVersionSetId fileVersionSetId,
        final FileVersion fileVersion,
        final UploadSource uploadSource
    ) {
        return now(
            intendedForSharingAt,
            containingDataroom,
            fileId,
            fileName,
            contentSize,
            transferSize,
            sharerId,
            fileSystemLastModified,
            lastModifiedBy,
            parentId,
            inChunks,
            fileVersionSetId,
            fileVersion,
            uploadSource,
            UploadProtocol.V1,
            null
        );
    }

    /**
     * Calls getId() on fileId, containingDataroom, sharerId and lastModifiedBy, so a null for any
     * of them throws NullPointerException here, before the constructor's own checks run.
     */
    public static FileWasIntendedForSharing now(
        final UniformPreciseTime intendedForSharingAt,
        final DataroomId containingDataroom,
        final FileId fileId,
        final FileSystemCompatibleName fileName,
        final FileContentSize contentSize,
        final FileTransferSize transferSize,
        final SecutransferUserId sharerId,
        final UniformPreciseTime fileSystemLastModified,
        final SecutransferUserId lastModifiedBy,
        final ParentId parentId,
        final Boolean inChunks,
        final FileVersionSetId fileVersionSetId,
        final FileVersion fileVersion,
        final UploadSource uploadSource,
        final UploadProtocol uploadProtocol, final @Nullable ChunkSize singleStorageSlotChunkSize
    ) {

        // The factory takes the dataroom before the file, but the constructor takes fileId first,
        // so the arguments are swapped here; reordering them would silently exchange the two
        // UUIDs.
        return new FileWasIntendedForSharing(
            UniformPreciseTime.now(),
            intendedForSharingAt,
            fileId.getId(),
            containingDataroom.getId(),
            fileName,
            contentSize,
            transferSize,
            sharerId.getId(),
            fileSystemLastModified,
            lastModifiedBy.getId(),
            parentId,
            inChunks,
            fileVersionSetId,
            fileVersion,
            uploadSource,
            uploadProtocol,
            singleStorageSlotChunkSize
        );
    }
}
