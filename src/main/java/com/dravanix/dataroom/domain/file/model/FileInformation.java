/*
 * Holds the immutable metadata of one stored file: identity, name, sizes, sharing and modification
 * times and users, location, review outcome, encryption flag, chunking and version data. Instances
 * come only from the two static from factories, which call the private all-args constructor.
 * Lombok's checks there reject null for every field marked NonNull, so a missing required value
 * fails at creation with a NullPointerException.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformation;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import org.jspecify.annotations.Nullable;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = lombok.AccessLevel.PRIVATE)
public final class FileInformation {
    @NonNull private final FileId id;
    @NonNull private final FileSystemCompatibleName name;
    @NonNull private final FileSize size;
    /**
     * Not null-checked, so it stays null when built through the shorter factory.
     */
    private final FileContentSize contentSize;
    @NonNull private final UniformPreciseTime intendedSharingAt;
    @NonNull private final SecutransferUserId sharer;
    /**
     * Marked for removal, yet still required non-null and filled from the dataroomId argument of
     * both factories.
     */
    @Deprecated(since = "4.28", forRemoval = true)
    @NonNull private final DataroomId containingDataroom;
    @NonNull private final UniformPreciseTime fileSystemLastModified;
    @NonNull private final SecutransferUserId lastModifiedBy;
    @NonNull private final ParentId parentId;
    @NonNull private final ReviewResult reviewResult;
    /**
     * An empty Optional means the encryption state is unknown, which isEncrypted reads as false.
     */
    private final Optional<Boolean> encrypted;
    /**
     * Null unless supplied through the longer factory.
     */
    private final @Nullable ChunkSize singleStorageSlotChunkSize;
    @NonNull private final FileVersionInformation fileVersionInformation;
    @NonNull private final UploadSource uploadSource;

    /**
     * Builds a file with content size and single-slot chunk size both null; the sharedAt argument
     * becomes intendedSharingAt.
     */
    public static FileInformation from(
        FileId id,
        FileSystemCompatibleName name,
        FileSize size,
        UniformPreciseTime sharedAt,
        SecutransferUserId sharer,
        DataroomId dataroomId,
        UniformPreciseTime fileSystemLastModified,
        SecutransferUserId lastModifiedBy,
        ParentId parentId,
        ReviewResult reviewResult,
        Optional<Boolean> encrypted,
        FileVersionInformation fileVersionInformation,
        UploadSource uploadSource
    ) {
        return new FileInformation(
            id,
            name,
            size,
            null,
            sharedAt,
            sharer,
            dataroomId,
            fileSystemLastModified,
            lastModifiedBy,
            parentId,
            reviewResult,
            encrypted,
            null,
            fileVersionInformation,
            uploadSource
        );
    }

    /**
     * Full factory: contentSize is passed through without a null check, and
     * singleStorageSlotChunkSize may be null.
     */
    public static FileInformation from(
        FileId id,
        FileSystemCompatibleName name,
        FileSize size,
        FileContentSize contentSize,
        UniformPreciseTime sharedAt,
        SecutransferUserId sharer,
        DataroomId dataroomId,
        UniformPreciseTime fileSystemLastModified,
        SecutransferUserId lastModifiedBy,
        ParentId parentId,
        ReviewResult reviewResult,
        Optional<Boolean> encrypted,
        @Nullable ChunkSize singleStorageSlotChunkSize,
        FileVersionInformation fileVersionInformation,
        UploadSource uploadSource
    ) {
        return new FileInformation(
            id,
            name,
            size,
            contentSize,
            sharedAt,
            sharer,
            dataroomId,
            fileSystemLastModified,
            lastModifiedBy,
            parentId,
            reviewResult,
            encrypted,
            singleStorageSlotChunkSize,
            fileVersionInformation,
            uploadSource
        );
    }

    /**
     * Reduces the three states to two, so an empty Optional and Optional.of(false) both give false
     * and only Optional.of(true) gives true.
     */
    public boolean isEncrypted() {
        return this.encrypted.orElse(false);
    }
}
