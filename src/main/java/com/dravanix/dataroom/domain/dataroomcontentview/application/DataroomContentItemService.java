/*
 * Resolves one dataroom item id for the signed-in user into a DataroomContentItemEntity wrapping
 * either a File or a Folder. On any miss it returns an error code on the left of a vavr Either.
 * When the caller names the type, only that store is queried; otherwise the file lookup runs first
 * and the folder lookup is the fallback. Files are authorized inside FindFile.findIfAuthorized,
 * while folders are authorized here against the user's assigned access roles in the folder's
 * dataroom.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainErrorCode;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentErrorCode;
import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.dataroomcontentview.infrastructure.DataroomContentItemEntity;
import com.dravanix.dataroom.domain.file.application.FindFile;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

@AllArgsConstructor
@Log4j2
public class DataroomContentItemService {

    private final FindFile findFile;
    private final Folders folders;
    private final AssignedAccessRoles assignedAccessRoles;

    /**
     * The type decides both which lookups run and which error comes back. With a type, a miss
     * yields FILE_NOT_FOUND or FOLDER_NOT_FOUND. Without one, a miss in both stores yields
     * NEITHER_FILE_NOR_FOLDER_IS_FOUND.
     */
    public Either<DataroomContentErrorCode, DataroomContentItemEntity> getDataroomContentItem(
        final UUID itemUuid,
        final Optional<DataroomContentType> type,
        final SecutransferUser currentlyAuthenticatedUser
    ) {
        final boolean typeIsPresent = type.isPresent();

        // skip unnecessary query if the type is explicitly given
        if (typeIsPresent) {
            final DataroomContentType typeDefined = type.get();

            if (typeDefined == DataroomContentType.FILE) {
                return findPotentialFile(currentlyAuthenticatedUser, itemUuid);
            }

            if (typeDefined == DataroomContentType.FOLDER) {
                return findPotentialFolder(itemUuid, true, currentlyAuthenticatedUser);
            }
        }

        // without a usable type, look for a file first
        final Either<?, File> findFileStep =
            findFile.findIfAuthorized(itemUuid, currentlyAuthenticatedUser.getId());

        // if file not found try find folder
        if (Result.hasFailed(findFileStep)) {
            // Any failure of the file step, whatever its cause, moves on to the folder lookup. A
            // present type that is neither FILE nor FOLDER also reaches here with typeIsPresent
            // still true, so a missing folder then reports FOLDER_NOT_FOUND.
            return findPotentialFolder(itemUuid, typeIsPresent, currentlyAuthenticatedUser);
        }

        if (Result.hasSucceeded(findFileStep)) {
            final File foundFile = findFileStep.get();
            return Either.right(new DataroomContentItemEntity(foundFile));
        }

        // Reached only if Result reports the file step as neither failed nor succeeded.
        return Result.fail(DataroomContentDomainErrorCode.NEITHER_FILE_NOR_FOLDER_IS_FOUND);
    }

    private Either<DataroomContentErrorCode, DataroomContentItemEntity> findPotentialFile(
        final SecutransferUser currentlyAuthenticatedUser, final UUID itemUuid
    ) {
        final Either<?, File> findFileStep =
            findFile.findIfAuthorized(itemUuid, currentlyAuthenticatedUser.getId());

        // Every failure of the file lookup is reported as FILE_NOT_FOUND, whatever its cause.
        if (Result.hasFailed(findFileStep)) {
            return Result.fail(DataroomContentDomainErrorCode.FILE_NOT_FOUND);
        }

        final File foundFile = findFileStep.get();
        return Either.right(new DataroomContentItemEntity(foundFile));
    }

    private Either<DataroomContentErrorCode, DataroomContentItemEntity> findPotentialFolder(
        final UUID itemUuid, final boolean typeIsPresent, final SecutransferUser currentlyAuthenticatedUser
    ) {
        final Optional<Folder> findFolderStep = this.folders.findBy(FolderId.from(itemUuid));
        if (findFolderStep.isEmpty()) {
            // Only a missing folder depends on the flag. The access failure below is reported the
            // same way in both modes.
            return typeIsPresent ? Result.fail(DataroomContentDomainErrorCode.FOLDER_NOT_FOUND) :
                Result.fail(DataroomContentDomainErrorCode.NEITHER_FILE_NOR_FOLDER_IS_FOUND);
        }

        final Folder folder = findFolderStep.get();
        final Optional<AssignedAccessRolesForUserInDataroom> accessRolesOptional =
            this.assignedAccessRoles.findForSecutransferUserForDataroom(
                folder.getDataroomId(),
                currentlyAuthenticatedUser.getId()
            );

        // Access is denied both when the user has no roles in the folder's dataroom and when those
        // roles do not cover the folder as a parent.
        if (accessRolesOptional.isEmpty() || !accessRolesOptional.get().covers(folder.asParentId())) {
            return Result.fail(DataroomContentDomainErrorCode.USER_HAS_NO_ACCESS_TO_FOLDER);
        }

        return Either.right(new DataroomContentItemEntity(folder));
    }
}
