/*
 * Builds the immutable view records that describe one file or folder in a dataroom listing, each
 * holding string ids, epoch-millisecond timestamps and the set of users who may access it. The
 * constructor is private, so every instance comes from one of the static from overloads. The
 * overloads differ in their source (a File, its FileInformation, a Folder or a FileSoftDeleted
 * event) and in whether the parent id, file state and review result come from the caller or from
 * the source object. Folder items always get size zero, the FOLDER type and the fixed review
 * marker, and carry no encryption or version information.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.application;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentItemGraphQlHelper;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileInformation;
import com.dravanix.dataroom.domain.file.model.FileSoftDeleted;
import com.dravanix.dataroom.domain.file.model.FileState;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformation;
import com.dravanix.dataroom.domain.folder.model.Folder;

import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.Nullable;

/**
 * Lombok makes every field private and final and generates getters, equals, hashCode and toString.
 * The generated constructor throws NullPointerException when a field marked with Lombok's NonNull
 * is null, while the JetBrains and JSpecify annotations add no runtime check.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DataroomContentItem {
    /**
     * Used in place of a review result for every folder item, so a folder's reviewResult never
     * holds a review enum name.
     */
    public static final String FOLDER_NOT_INTENDED_FOR_REVIEW = "FOLDER_NOT_INTENDED_FOR_REVIEW";
    public static final String FILE_STATE = "";

    @NotNull
    String id;
    /**
     * A null parent makes construction fail, so every factory must resolve some parent id before
     * building the item.
     */
    @NonNull
    String parentId;
    /**
     * Null for items built from FileInformation or a soft-delete event, because neither source is
     * asked for its containing dataroom here.
     */
    @Nullable
    UUID dataroomId;
    String name;
    String sharer;
    /**
     * Size in bytes for files, while folders and soft-deleted files get 0.
     */
    long size;
    /**
     * Epoch milliseconds. For a soft-deleted file this is the moment of deletion rather than the
     * file's last change.
     */
    @NotNull
    Long lastModified;
    /**
     * Files take this from DataroomContentItemGraphQlHelper, while a folder gets its creation time
     * only from the two-argument folder factory and null otherwise.
     */
    @Nullable
    Long accessibleSince;
    @NonNull
    DataroomContentType type;
    @NonNull
    Set<UUID> userWhichHaveAccess;

    String fileState;
    String reviewResult;
    @Nullable
    Boolean encrypted;
    @Nullable
    Long deletionDate;

    @Nullable
    FileVersionInformation fileVersionInformation;

    /**
     * Uses the caller's file state and review result instead of the ones stored on the file, and
     * reads everything else from the File and its FileInformation.
     */
    public static DataroomContentItem from(final File item, final String fileState, final String reviewResult, final Set<UUID> userWhichHaveAccess) {
        return new DataroomContentItem(
            item.id().getId().toString(),
            item.getParentId().getRawParentId().getId().toString(),
            item.getContainingDataroomId().getId(),
            item.getFileInformation().getName().getName(),
            item.getFileInformation().getSharer().getId().toString(),
            item.getFileInformation().getSize().getSizeInByte(),
            item.getFileInformation().getFileSystemLastModified().getTime().toEpochMilli(),
            DataroomContentItemGraphQlHelper.getAccessibleSinceFrom(item),
            DataroomContentType.FILE,
            userWhichHaveAccess,
            fileState,
            reviewResult,
            item.getFileInformation().getEncrypted().orElse(null),
            null,
            item.getFileInformation().getFileVersionInformation()
        );
    }

    /**
     * Works from FileInformation alone, so dataroomId and accessibleSince stay null, and the
     * parent id is the whole ParentId's toString value rather than a UUID picked out of it.
     */
    public static DataroomContentItem from(final FileInformation item, final String fileState, final String reviewResult, final Set<UUID> userWhichHaveAccess) {
        return new DataroomContentItem(
            item.getId().getId().toString(),
            item.getParentId().toString(),
            null,
            item.getName().getName(),
            item.getSharer().getId().toString(),
            item.getSize().getSizeInByte(),
            item.getFileSystemLastModified().getTime().toEpochMilli(),
            null,
            DataroomContentType.FILE,
            userWhichHaveAccess,
            fileState,
            reviewResult,
            item.getEncrypted().orElse(null),
            null,
            item.getFileVersionInformation()
        );
    }

    /**
     * Takes the review result as the enum name stored in the file's own information, and passes no
     * file state text.
     */
    public static DataroomContentItem from(final File item, final Set<UUID> userWhichHaveAccess) {
        return new DataroomContentItem(
            item.id().getId().toString(),
            item.getParentId().getRawParentId().getId().toString(),
            item.getContainingDataroomId().getId(),
            item.getFileInformation().getName().getName(),
            item.getFileInformation().getSharer().getId().toString(),
            item.getFileInformation().getSize().getSizeInByte(),
            item.getFileInformation().getFileSystemLastModified().getTime().toEpochMilli(),
            DataroomContentItemGraphQlHelper.getAccessibleSinceFrom(item),
            DataroomContentType.FILE,
            userWhichHaveAccess,
            "",
            item.getFileInformation().getReviewResult().name(),
            item.getFileInformation().getEncrypted().orElse(null),
            null,
            item.getFileInformation().getFileVersionInformation()
        );
    }

    /**
     * Matches the two-argument file factory except that fileParentId replaces the parent the file
     * itself records.
     */
    public static DataroomContentItem from(final File item, final UUID fileParentId, final Set<UUID> userWhichHaveAccess) {
        return new DataroomContentItem(
            item.id().getId().toString(),
            fileParentId.toString(),
            item.getContainingDataroomId().getId(),
            item.getFileInformation().getName().getName(),
            item.getFileInformation().getSharer().getId().toString(),
            item.getFileInformation().getSize().getSizeInByte(),
            item.getFileInformation().getFileSystemLastModified().getTime().toEpochMilli(),
            DataroomContentItemGraphQlHelper.getAccessibleSinceFrom(item),
            DataroomContentType.FILE,
            userWhichHaveAccess,
            "",
            item.getFileInformation().getReviewResult().name(),
            item.getFileInformation().getEncrypted().orElse(null),
            null,
            item.getFileInformation().getFileVersionInformation()
        );
    }

    /**
     * Places the folder under folderParentId instead of its own parent and leaves accessibleSince
     * null, unlike the two-argument folder factory. The creator's user id serves as sharer.
     */
    public static DataroomContentItem from(final Folder item, final UUID folderParentId, final Set<UUID> userWhichHaveAccess) {
        return new DataroomContentItem(
            item.getId().getId().toString(),
            folderParentId.toString(),
            item.getContainingDataroomId().getId(),
            item.getName().getName(),
            item.getCreatedBySecutransferUser().getId().toString(),
            0L,
            item.getLastModified().getTime().toEpochMilli(),
            null,
            DataroomContentType.FOLDER,
            userWhichHaveAccess,
            FILE_STATE,
            FOLDER_NOT_INTENDED_FOR_REVIEW,
            null,
            null,
            null
        );
    }

    public static DataroomContentItem from(final Folder item, final Set<UUID> userWhichHaveAccess) {
        return new DataroomContentItem(
            item.getId().getId().toString(),
            item.getParentId().getRawParentId().getId().toString(),
            item.getContainingDataroomId().getId(),
            item.getName().getName(),
            item.getCreatedBySecutransferUser().getId().toString(),
            0L,
            item.getLastModified().getTime().toEpochMilli(),
            item.getCreatedAt().getTime().toEpochMilli(),
            DataroomContentType.FOLDER,
            userWhichHaveAccess,
            FILE_STATE,
            FOLDER_NOT_INTENDED_FOR_REVIEW,
            null,
            null,
            null
        );
    }

    /**
     * Checks folder first, then dataroom, then the orphaned id. For example, a parent that is
     * neither a folder nor a dataroom and has no orphaned id throws IllegalStateException.
     */
    private static String getParentId(final ParentId parentId) {
        if (parentId.isFolder()) {
            return parentId.getFolder().getId().toString();
        }
        if (parentId.isDataroom()) {
            return parentId.getDataroom().getId().toString();
        }

        return parentId.getOrphanedId().orElseThrow(
            () -> new IllegalStateException("Parent id does not contain a id at all!")
        ).toString();
    }

    /**
     * Name and sharer are null, size is 0 and the state is DELETED. Review result, encryption and
     * version information are still read from the file information kept in the event.
     */
    public static DataroomContentItem from(final FileSoftDeleted item, Set<UUID>  userWithAccess){
        return new DataroomContentItem(
                item.getFileId().toString(),
                getParentId(item.getFileInformation().getParentId()),
                null,
                null,
                null,
                0L,
                item.getWhen().getTime().toEpochMilli(),
                null,
                DataroomContentType.FILE,
                userWithAccess,
                FileState.DELETED.name(),
                item.getFileInformation().getReviewResult().name(),
                item.getFileInformation().getEncrypted().orElse(null),
                null,
                item.getFileInformation().getFileVersionInformation()
        );
    }
}
