/*
 * Defines the closed set of parent kinds and the factories that build them. The UUID factory
 * decides the kind by comparison alone. The lookup factory asks Datarooms and then Folders, and it
 * falls back to an orphaned parent only when the caller allows it. Callers branch on isDataroom or
 * isFolder before reading ids, because the wrong accessor throws.
 */
package com.dravanix.dataroom.domain.commons.model.parentid;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.util.Optional;
import java.util.UUID;

/**
 * Parent id of an element: either a dataroom, a folder inside a dataroom, or an orphaned id whose dataroom is unknown.
 */
public sealed interface ParentId permits DataroomParentId, FolderParentId, OrphanedParentId {
    public static ParentId from(DataroomId dataroomId) {
        return new DataroomParentId(dataroomId);
    }

    /**
     * No lookup is done here. With dataroom id D, passing D's own UUID yields a dataroom parent,
     * and any other UUID U yields a folder parent for U inside D, whether or not such a folder
     * exists.
     */
    public static ParentId from(DataroomId dataroomId, UUID parentId) {
        if (dataroomId.getId().equals(parentId)) {
            return from(dataroomId);
        }
        return from(dataroomId, FolderId.from(parentId));
    }
    public static ParentId from(DataroomId inDataroomId, FolderId folderId) {
        return new FolderParentId(inDataroomId, folderId);
    }

    /// Creates an orphaned parent id.
    private static ParentId from(UUID orphanedId) {
        return new OrphanedParentId(orphanedId);
    }

    /**
     * Resolves the id to a dataroom or folder parent id through Datarooms and Folders. Returns an error if the id
     * belongs to neither, unless orphaned ids are allowed.
     */
    static Either<ArgumentRelatedValidationErrors, ParentId> from(Datarooms datarooms, Folders folders, UUID id, boolean allowOrphaned) {
        final var dataroomId = DataroomId.from(id);
        // The UUID is tried as a dataroom id first, so an id that exists as a dataroom never
        // resolves to a folder.
        if (datarooms.exists(dataroomId)) {
            return Result.success(from(dataroomId));
        }
        final var folderId = FolderId.from(id);
        if (folders.exists(folderId)) {
            // A folder that exists but has no findable dataroom fails with the same DOES_NOT_EXIST
            // error as an unknown id, even when orphaned ids are allowed.
            return folders.findDataroomOfFolder(folderId)
                    .map(dataroom -> Result.<ArgumentRelatedValidationErrors, ParentId>success(from(dataroom, folderId)))
                    .orElseGet(() -> Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID, ValidationErrorCode.DOES_NOT_EXIST)));
        }
        if (allowOrphaned) {
            return Result.success(from(id));
        }
        return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID, ValidationErrorCode.DOES_NOT_EXIST));
    }

    DataroomId getDataroom();

    FolderId getFolder();

    DataroomId getInDataroomId();

    boolean isDataroom();

    boolean isFolder();

    RawParentId getRawParentId();

    Optional<UUID> getOrphanedId();
}
