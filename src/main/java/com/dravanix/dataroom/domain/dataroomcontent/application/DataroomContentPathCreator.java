/*
 * Finds or rebuilds the folder chain a restored file should go into, and returns the ParentId to
 * restore it in. If the original path still exists, it returns the original direct parent.
 * Otherwise the dataroom must be available. A file that sat directly in the dataroom gets the
 * dataroom's ParentId. A deeper file's folder segments are walked from the dataroom downward, and
 * the first segment whose folder is no longer in place is rebuilt together with every deeper
 * segment. Every failure is a Left DataroomContentError, and failures are logged before returning.
 */
package com.dravanix.dataroom.domain.dataroomcontent.application;

import static com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainErrorCode.DATAROOM_NOT_AVAILABLE;
import static com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainErrorCode.FOLDER_CREATION_FAILED;
import static com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainErrorCode.FOLDER_NOT_FOUND;
import static com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainErrorCode.PARENT_ID_MISSING;

import com.dravanix.dataroom.domain.assignedaccessrole.application.CopyAccessRolesForFolder;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.commons.model.parentid.ValidatedParentIdResolver;
import com.dravanix.dataroom.domain.dataroom.application.GetAvailableDataroomService;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainError;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentError;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPathSegments;
import com.dravanix.dataroom.domain.dataroomcontent.model.PathSegment;
import com.dravanix.dataroom.domain.dataroomcontent.model.RenameDataroomContent;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderCreated;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationError;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;

/**
 * This service re-creates a non-existing original path based on the ordered segments of that path.
 * When a folder is deleted, this service re-creates that folder, with all its access rights assigned to it, based on
 * the original parent folder or dataroom it is located, from which it has been deleted.
 * For files however, it only (re-)creates the parent folders of the file if it never existed or has been deleted
 * - it never re-creates files!
 */
@Log4j2
@Service
@RequiredArgsConstructor
public class DataroomContentPathCreator {

    /**
     * Turns raw UUIDs (dataroom or folder ids) into ParentId values, and every ParentId this
     * service returns goes through it.
     */
    private final ValidatedParentIdResolver parentIdResolver;
    private final DataroomContentPathChecker dataroomContentPathChecker;
    private final GetAvailableDataroomService getAvailableDataroomService;
    private final Folders folders;
    private final RenameDataroomContent renameDataroomContent;
    private final CopyAccessRolesForFolder copyAccessRolesForFolder;

    public Either<DataroomContentError, ParentId> recreatePathIfNeededAndGetParentIdToRestoreFileIn(
            DataroomContentPathSegments dataroomContentPathSegments) {
        if (dataroomContentPathChecker.originalPathExists(dataroomContentPathSegments)) {
            return findOriginalParentId(dataroomContentPathSegments);
        }
        // An existing original path has already returned, so this availability check only gates
        // the branches that resolve or recreate the path.
        if (!getAvailableDataroomService.isDataroomAvailable(dataroomContentPathSegments.getDataroomId())) {
            return Result.fail(DataroomContentDomainError.from(DATAROOM_NOT_AVAILABLE));
        }
        if (dataroomContentPathSegments.isParentDataroom()) {
            return findDataroomParentId(dataroomContentPathSegments.getDataroomId());
        }
        return traversePathParentFolderSegments(
                dataroomContentPathSegments.getParentFolderSegments(),
                dataroomContentPathSegments.getDataroomId());
    }

    private Either<DataroomContentError, ParentId> traversePathParentFolderSegments(
            final List<PathSegment> parentFolderSegments, final DataroomId dataroomId) {
        // The walk starts at the dataroom id, because the first folder segment is expected to sit
        // directly in the dataroom.
        UUID parentID = dataroomId.getId();
        for (PathSegment segment : parentFolderSegments) {
            Either<DataroomContentError, Folder> folderEither = getFolder(FolderId.from(segment.getSegmentId()));
            if (Result.hasFailed(folderEither)) {
                return Result.fail(folderEither.getLeft());
            }
            final Folder folder = folderEither.get();
            // A folder counts as still in place only when it matches the segment under the parent
            // reached so far; the parent then advances one level down.
            if (folder.isMatchingSegmentAtParent(segment, parentID)) {
                parentID = folder.getId().getId();
            } else {
                // Example: for segments [A, B, C], where A matches under the dataroom but B does
                // not, this takes [B, C] and rebuilds both under A's id.
                final List<PathSegment> segmentsToRecreate = parentFolderSegments.subList(
                        parentFolderSegments.indexOf(segment),
                        parentFolderSegments.size());
                return recreatePath(segmentsToRecreate, parentID);
            }
        }
        // Every segment matched, so parentID is the deepest folder's id and nothing is recreated.
        return resolveParentId(parentID);
    }

    /**
     * Same failure mapping as the two lookups below: any resolver failure becomes
     * PARENT_ID_MISSING, and only the log message differs.
     */
    private Either<DataroomContentError, ParentId> resolveParentId(@NotNull final UUID uuid) {
        Either<?, ParentId> parentIdEither = parentIdResolver.getParentIdEither(uuid);
        if (Result.hasFailed(parentIdEither)) {
            log.error("Failed to resolve parent ID with ID: {}", uuid);
            return Result.fail(DataroomContentDomainError.from(PARENT_ID_MISSING));
        }
        return Result.success(parentIdEither.get());
    }

    private Either<DataroomContentError, ParentId> findDataroomParentId(final DataroomId dataroomId) {
        Either<?, ParentId> parentIdEither = parentIdResolver.getParentIdEither(dataroomId.getId());
        if (Result.hasFailed(parentIdEither)) {
            log.error("Failed to resolve parent ID for dataroom with ID: {}", dataroomId);
            return Result.fail(DataroomContentDomainError.from(PARENT_ID_MISSING));
        }
        return Result.success(parentIdEither.get());
    }

    private Either<DataroomContentError, ParentId> findOriginalParentId(
            final DataroomContentPathSegments originalContentPathPair) {
        final UUID originalParentUUID = originalContentPathPair.getDirectParentUUid();
        final Either<?, ParentId> parentIdEither = parentIdResolver.getParentIdEither(originalParentUUID);
        if (Result.hasFailed(parentIdEither)) {
            log.error("Failed to resolve parent ID for original content with parent uuid: {}", originalParentUUID);
            return Result.fail(DataroomContentDomainError.from(PARENT_ID_MISSING));
        }
        return Result.success(parentIdEither.get());
    }

    /**
     * A missing folder aborts the whole walk or rebuild with FOLDER_NOT_FOUND. Folders already
     * created earlier in a rebuild loop are not removed here.
     */
    private Either<DataroomContentError, Folder> getFolder(final FolderId folderId) {
        final Optional<Folder> folderOptional = folders.findBy(folderId);
        if (folderOptional.isEmpty()) {
            log.error("Folder with ID {} not found. This prevents the recreation of the folder structure.", folderId);
            return Result.fail(DataroomContentDomainError.from(FOLDER_NOT_FOUND));
        }
        return Result.success(folderOptional.get());
    }

    private Either<DataroomContentError, ParentId> recreatePath(final List<PathSegment> segmentsToRecreate,
            final UUID parentId) {
        // Each segment is nested under the folder created for the previous one, so the rebuilt
        // chain keeps the original order.
        UUID currentParentUuid = parentId;
        for (PathSegment segment : segmentsToRecreate) {
            final FileSystemCompatibleName originalName = segment.getName();
            final Either<DataroomContentError, Folder> folderToRestoreEither =
                    getFolder(FolderId.from(segment.getSegmentId()));
            if (Result.hasFailed(folderToRestoreEither)) {
                return Result.fail(folderToRestoreEither.getLeft());
            }
            final Folder folderToRestore = folderToRestoreEither.get();
            final Either<DataroomContentError, ParentId> targetParentEither = resolveParentId(currentParentUuid);
            if (Result.hasFailed(targetParentEither)) {
                return Result.fail(targetParentEither.getLeft());
            }
            // The original folder's id and the target parent are passed so the rename service can pick a
            // non-conflicting variant of the original name.
            final Either<ArgumentRelatedValidationErrors, FileSystemCompatibleName> renamedNameEither =
                    renameDataroomContent.findNewNameIfContentAlreadyExists(
                            Either.right(folderToRestore.getId()),
                            targetParentEither.get(),
                            originalName);
            if (Result.hasFailed(renamedNameEither)) {
                final Set<ValidationError> validationErrors = renamedNameEither.getLeft().getRelatedValidationErrors();
                log
                        .error("Folder with id {} could not be restored, since rename failed with following " +
                                "validation errors:", folderToRestore.getId());
                // The header line is logged first, then each validation error on its own line.
                validationErrors.forEach(log::error);
                return Result.fail(DataroomContentDomainError.from(FOLDER_CREATION_FAILED));
            }
            final Either<DataroomContentError, Folder> createdFolderEither =
                    createFolderWithAccessRoles(
                            renamedNameEither.get(),
                            currentParentUuid,
                            folderToRestore.getCreatedBySecutransferUser(),
                            folderToRestore);
            if (Result.hasFailed(createdFolderEither)) {
                log.error(
                        "Failed to create folder from original folder with uuid {}",
                        folderToRestore.getId().getId());
                return Result.fail(createdFolderEither.getLeft());
            }
            // The new folder becomes the parent for the next segment; after the loop it is the
            // folder the file is restored into.
            currentParentUuid = createdFolderEither.get().getId().getId();
        }
        return resolveParentId(currentParentUuid);
    }

    private Either<DataroomContentError, Folder> createFolderWithAccessRoles(final FileSystemCompatibleName name,
            final UUID currentParentUuid,
            final SecutransferUserId secutransferUserId,
            final Folder originalFolder) {
        // On the first iteration this UUID can be the dataroom id; after that it is always a
        // folder created in this rebuild.
        final Either<?, ParentId> newParentEither = parentIdResolver.getParentIdEither(currentParentUuid);
        if (Result.hasFailed(newParentEither)) {
            log.error("Failed to resolve parent ID for current parent UUID: {}", currentParentUuid);
            return Result.fail(DataroomContentDomainError.from(PARENT_ID_MISSING));
        }
        final ParentId newParentId = newParentEither.get();
        // The new folder keeps the original creation time and in-dataroom id but is placed under
        // the new parent with the possibly renamed name.
        FolderCreated folderCreated = FolderCreated.now(originalFolder.getCreatedAt(),
                originalFolder.getParentId().getInDataroomId(), newParentId, name, secutransferUserId);
        Folder createdFolder = folders.trigger(folderCreated);
        // Roles are copied after creation because the new folder's id is needed; this call's
        // outcome is not checked before success is returned.
        copyAccessRolesForFolder.copyAccessRolesForFolder(originalFolder.getId(), createdFolder.getId());
        return Result.success(createdFolder);
    }

}
