/*
 * Flattens a folder or a file into one item of a dataroom listing, with times as epoch
 * milliseconds and ids as raw UUIDs. Items are built either by the two domain constructors here or
 * by the all-args constructor, which the row mapper calls with values read from SQL. Fields that
 * one kind of item lacks keep null or zero, so readers should check type before they rely on
 * fields that only files have.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.infrastructure;

import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.file.model.AccessibleFile;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileInformation;
import com.dravanix.dataroom.domain.file.model.FileState;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformation;
import com.dravanix.dataroom.domain.folder.model.Folder;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
@Getter
public class DataroomContentItemEntity {

    private UUID uuid;
    private String name;
    private long size;
    private Long contentSize;
    private UUID sharer;
    private FileState state;
    private DataroomContentType type;
    private long lastModified;

    /**
     * Use madeAccessibleAt instead.
     */
    @Deprecated(forRemoval = true)
    private Long sharedAt;
    private Long madeAccessibleAt;
    private UUID parent;
    private UUID dataroomId;
    private String reviewResult;
    private Boolean encrypted;
    private FileVersionInformation fileVersionInformation;

    /**
     * For a folder, lastModified and madeAccessibleAt are both its creation time, and state is
     * only DELETED or ACCESSIBLE. Size, contentSize, encrypted and fileVersionInformation keep
     * their defaults of 0 or null.
     */
    public DataroomContentItemEntity(final Folder folder) {
        uuid = folder.getId().getId();
        name = folder.getName().getName();
        lastModified = folder.getCreatedAt().getTime().toEpochMilli();
        madeAccessibleAt = folder.getCreatedAt().getTime().toEpochMilli();
        type = DataroomContentType.FOLDER;
        parent = folder.getParentId().getRawParentId().getId();
        dataroomId = folder.getParentId().getInDataroomId().getId();
        sharer = folder.getCreatedBySecutransferUser().getId();
        state = folder.isDeleted() ? FileState.DELETED : FileState.ACCESSIBLE;
        //  reviewResult is not set for folders.
    }

    public DataroomContentItemEntity(final File file) {
        final FileInformation fileInformation = file.getFileInformation();
        uuid = file.id().getId();
        name = file.getName().getName();
        lastModified = fileInformation.getFileSystemLastModified().getTime().toEpochMilli();
        sharedAt = null;
        // Only an AccessibleFile carries a made-accessible time, so every other file subtype
        // leaves this null.
        madeAccessibleAt = file instanceof AccessibleFile accessibleFile ? accessibleFile.getMadeAccessibleAt().getTime().toEpochMilli() : null;
        size = fileInformation.getSize().getSizeInByte();
        // Content size is optional, so a missing value stays null instead of becoming 0.
        contentSize = fileInformation.getContentSize() == null ? null : fileInformation.getContentSize().getSizeInByte();
        state = FileState.mapToFileState(file);
        sharer = fileInformation.getSharer().getId();
        type = DataroomContentType.FILE;
        parent = file.getParentId().getRawParentId().getId();
        dataroomId = fileInformation.getParentId().getInDataroomId().getId();
        reviewResult = fileInformation.getReviewResult().toString();
        // This is null when the file information holds no encryption value, which keeps "unknown"
        // apart from false.
        encrypted = fileInformation.getEncrypted().orElse(null);
        fileVersionInformation = fileInformation.getFileVersionInformation();
    }
}
