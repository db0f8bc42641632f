/*
 * An immutable folder entity whose operations check its AVAILABLE or DELETED state and return an
 * event describing the change instead of mutating the folder. Expected failures come back as an
 * Either built with Result.fail, or as an empty Optional in move. A folder also acts as a parent:
 * its own id, combined with a dataroom id, becomes the ParentId of the subfolders and files placed
 * inside it. Instances are built only through from, because the all-args constructor is private.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.commons.model.parent.Parent;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.ContentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContent;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.DeletionTrigger;
import com.dravanix.dataroom.domain.dataroomcontent.model.PathSegment;
import com.dravanix.dataroom.domain.dataroomcontent.model.RestoreTrigger;
import com.dravanix.dataroom.domain.file.model.FileContentSize;
import com.dravanix.dataroom.domain.file.model.FileTransferSize;
import com.dravanix.dataroom.domain.file.model.FileWasIntendedForSharing;
import com.dravanix.dataroom.domain.file.model.UploadProtocol;
import com.dravanix.dataroom.domain.file.model.UploadSource;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainError;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainErrorCode;
import com.dravanix.dataroom.domain.folder.model.error.FolderError;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.extern.log4j.Log4j2;

import org.jspecify.annotations.Nullable;

@Log4j2
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Folder implements DataroomContent, Parent {

    @NonNull
    FolderId id;

    @NonNull
    UniformPreciseTime createdAt;

    @NonNull
    ParentId parentId;

    /**
     * Both dataroom ids are in use: createSubfolder, move, rename, restore and the DTO read this
     * field, while getContainingDataroomId, delete and intentFileForSharing read
     * parentId.getInDataroomId().
     */
    @NonNull
    @Deprecated(since = "4.28", forRemoval = true)
    DataroomId dataroomId;

    @NonNull
    FileSystemCompatibleName name;

    @NonNull
    SecutransferUserId createdBySecutransferUser;

    @NonNull
    UniformPreciseTime lastModified;

    /**
     * The switches in softDelete and delete list AVAILABLE and DELETED with no default, so a new
     * FolderState constant stops them compiling until they handle it.
     */
    @NonNull
    FolderState state;

    @NonNull
    DeletionId deletionId;

    public static Folder from(FolderId id,
                              UniformPreciseTime createdAt,
                              ParentId parentId,
                              DataroomId dataroomId,
                              FileSystemCompatibleName name,
                              SecutransferUserId createdBySecutransferUser,
                              UniformPreciseTime lastModified,
                              FolderState folderState,
                              DeletionId deletionId) {
        return new Folder(id, createdAt, parentId, dataroomId, name, createdBySecutransferUser, lastModified, folderState, deletionId);
    }

    /**
     * The new folder's parent is this folder, built from the dataroomId field and the raw UUID of
     * id, and its creation time is read at call time. Nothing here checks the name against
     * existing siblings; the only rejection is FOLDER_IS_NOT_AVAILABLE when this folder is not
     * available.
     */
    public Either<FolderError, FolderCreated> createSubfolder(FileSystemCompatibleName name,
                                                              SecutransferUserId createdBy) {
        if (isAvailable()) {
            FolderCreated folderCreated = FolderCreated.now(UniformPreciseTime.now(),
                    dataroomId,
                    ParentId.from(dataroomId, id.getId()),
                    name,
                    createdBy);
            return Result.success(folderCreated);
        }
        return Result.fail(FolderDomainError.from(FolderDomainErrorCode.FOLDER_IS_NOT_AVAILABLE));
    }

    /**
     * An empty Optional means there is nothing to emit, either because the folder is not available
     * or because the move would not change anything. The event carries both the new and the old
     * parent and dataroom, the caller's contentName rather than this.name, and the stream of users
     * with access before the move, which is passed on unread.
     */
    Optional<FolderMoved> move(ParentId newFolderParentId, FileSystemCompatibleName contentName, Stream<SecutransferUserId> usersWithAccessBeforeMove) {
        if (!isAvailable()) {
            return Optional.empty();
        }
        // A move counts as a no-op only when the target ParentId equals the current one and its
        // dataroom matches the dataroomId field; if either differs, an event is produced.
        if (newFolderParentId.equals(parentId) && newFolderParentId.getInDataroomId().equals(dataroomId)) {
            return Optional.empty();
        }
        return Optional.of(FolderMoved.now(createdAt,
                newFolderParentId.getInDataroomId(),
                id,
                newFolderParentId,
                contentName,
                createdBySecutransferUser,
                parentId,
                getDataroomId(),
                usersWithAccessBeforeMove
        ));
    }

    /**
     * The new name is not compared with the current one, so renaming to the same name still yields
     * an event; the caller supplies the modification time.
     */
    Either<FolderDomainError, FolderRenamed> rename(FileSystemCompatibleName newName, UniformPreciseTime modifiedAt) {
        if (!isAvailable()) {
            return Result.fail(FolderDomainError.from(FolderDomainErrorCode.FOLDER_IS_NOT_AVAILABLE));
        }
        return Result.success(FolderRenamed.now(createdAt,
                dataroomId,
                id,
                parentId,
                newName,
                createdBySecutransferUser,
                modifiedAt
        ));
    }

    /**
     * Snapshots the current id, name and dataroom together with the caller's display and UUID
     * paths, so the soft-delete event still knows where the folder was.
     */
    private FolderDTO toFolderDTO(DataroomContentPath originalPath, DataroomContentPath originalUuidPath) {
        return new FolderDTO(id.getId(), name, dataroomId, originalPath, originalUuidPath);
    }

    /**
     * Comes from the parent reference, not from the deprecated dataroomId field.
     */
    @Override
    public DataroomId getContainingDataroomId() {
        return parentId.getInDataroomId();
    }

    @Override
    public ContentId getContentId() {
        return ContentId.from(getId().getId());
    }

    @Override
    public boolean isAvailable() {
        return state == FolderState.AVAILABLE;
    }

    public boolean isDeleted() {
        return state == FolderState.DELETED;
    }

    /**
     * True only if the folder is available, the segment matches both its id and its name, and its
     * current raw parent id equals originalParentId. For example, a deleted folder or one moved to
     * another parent never matches.
     */
    public boolean isMatchingSegmentAtParent(PathSegment segment, UUID originalParentId) {
        var rawParentId = getParentId().getRawParentId();
        return isAvailable() && segment.hasSameIdAndName(id.getId(), name) && rawParentId.getId()
                .equals(originalParentId);
    }

    /**
     * The parameter parentId shadows the field and is the restore destination. Only a DELETED
     * folder can be restored; the event carries both the old name and restoreAs.
     */
    public Either<FolderDomainError, FolderRestored> restoreAtParent(ParentId parentId,
                                                                     DataroomContentPath newPath,
                                                                     FileSystemCompatibleName restoreAs,
                                                                     RestoreTrigger trigger) {
        if (isDeleted()) {
            return Result.success(FolderRestored.now(dataroomId, id, name, restoreAs, newPath, parentId, trigger));
        }
        return Result.fail(FolderDomainError.from(FolderDomainErrorCode.CANNOT_RESTORE_NON_DELETED_FOLDER));
    }

    /**
     * Both states produce an event, so soft-deleting a folder that is already deleted succeeds
     * again instead of failing.
     */
    public FolderSoftDeleted softDelete(DeletionTrigger parentTrigger,
                                        DataroomContentPath originalPath,
                                        DataroomContentPath originalUuidPath) {
        return switch (state) {
            case AVAILABLE, DELETED -> FolderSoftDeleted.now(parentTrigger, toFolderDTO(originalPath, originalUuidPath));
        };
    }

    /**
     * As in softDelete, both states yield an event; there is no error path.
     */
    FolderDeleted delete() {
        return switch (state) {
            case AVAILABLE, DELETED -> FolderDeleted.now(createdAt,
                    parentId.getInDataroomId(),
                    id,
                    parentId,
                    name,
                    createdBySecutransferUser
            );
        };
    }

    /**
     * Registering a file in a folder that is not available fails with
     * FilesErrorCode.FOLDER_DELETED. The file's parent is the caller's folderAsParentId, not
     * asParentId(), and its dataroom is the one taken from this folder's parent.
     */
    public Either<FileDomainError, FileWasIntendedForSharing> intentFileForSharing(UniformPreciseTime registeredAt,
                                                                                   FileId fileId,
                                                                                   FileSystemCompatibleName fileSystemCompatibleName,
                                                                                   FileContentSize fileContentSize,
                                                                                   FileTransferSize fileTransferSize,
                                                                                   SecutransferUserId sharer,
                                                                                   UniformPreciseTime lastModified,
                                                                                   boolean chunked,
                                                                                   FileVersionSetId fileVersionSetId,
                                                                                   FileVersion fileVersion,
                                                                                   UploadSource uploadSource,
                                                                                   ParentId folderAsParentId,
                                                                                   UploadProtocol uploadProtocol,
                                                                                   @Nullable ChunkSize singleStorageSlotChunkSize) {
        if (!isAvailable()) {
            return Result.fail(FileDomainError.from(FilesErrorCode.FOLDER_DELETED));
        }
        return Result.success(FileWasIntendedForSharing.now(registeredAt,
                getParentId().getInDataroomId(),
                fileId,
                fileSystemCompatibleName,
                fileContentSize,
                fileTransferSize,
                sharer,
                lastModified,
                sharer,
                folderAsParentId,
                chunked,
                fileVersionSetId,
                fileVersion,
                uploadSource,
                uploadProtocol,
                singleStorageSlotChunkSize));
    }

    /**
     * Combines the dataroom of this folder's parent with this folder's own id. createSubfolder
     * builds its parent from the dataroomId field and the raw UUID instead.
     */
    @Override
    public ParentId asParentId() {
        return ParentId.from(getContainingDataroomId(), getId());
    }

    /**
     * The value is unwrapped with get() while the class initializes, so a name the factory rejects
     * would make class loading fail.
     */
    public static final FileSystemCompatibleName DELETED_NAME = FileSystemCompatibleName.from("UNKNOWN").get();
}
