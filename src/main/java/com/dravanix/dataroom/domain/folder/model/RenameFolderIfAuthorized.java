/*
 * Renames one folder on behalf of a user. It loads the folder, authorizes a RENAME action, and
 * rejects a name already used by other content under the same parent. It then lets the folder
 * produce a rename event stamped with the current time and hands that event to Folders.trigger,
 * whose return value becomes the result. Each step returns its error early, so nothing is
 * triggered unless every check passes.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.dataroomcontent.model.DetectDataroomContentCollision;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainError;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainErrorCode;
import com.dravanix.dataroom.domain.folder.model.error.FolderError;
import com.dravanix.domain.commons.model.ErrorCode;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class RenameFolderIfAuthorized {

    private final Folders folders;
    private final DetectDataroomContentCollision detectDataroomContentCollision;
    private final AuthorizeActions authorizeActions;

    /**
     * Authorization runs against the dataroom of the folder's parent, not the parent folder
     * itself, with USER_IS_NOT_AUTHORIZED_TO_RENAME_FOLDER passed along with the RENAME action.
     */
    private Optional<ErrorCode> isAuthorized(Folder folder, SecutransferUserId secutransferUserId) {
        return authorizeActions.authorizeActions(folder.getParentId().getInDataroomId(),
                                                 secutransferUserId,
                                                 FolderDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_RENAME_FOLDER,
                                                 FolderAction.of(FolderActionName.RENAME, folder));
    }

    public Either<FolderError, Folder> renameFolderIfAuthorized(FileSystemCompatibleName newName,
                                                                FolderId folderId,
                                                                SecutransferUserId secutransferUserId) {
        Optional<Folder> foundFolder = folders.findBy(folderId);
        if (foundFolder.isEmpty()) {
            return Result.fail(FolderDomainError.from(FolderDomainErrorCode.FOLDER_DOES_NOT_EXIST));
        }
        Folder folder = foundFolder.get();
        Optional<ErrorCode> authorized = isAuthorized(folder, secutransferUserId);
        if (OptionalError.hasFailed(authorized)) {
            return Result.fail(FolderDomainError.from(OptionalError.getFailure(authorized)));
        }
        // The collision check runs under the folder's current parent, because a rename keeps the
        // parent. The folder's own id is passed in with the new name.
        if (detectDataroomContentCollision.checkIfContentWithNameAlreadyExists(folder.getParentId(),
                                                                               newName,
                                                                               Either.right(folder.getId()))) {
            return Result.fail(FolderDomainError.from(FolderDomainErrorCode.FOLDER_NAME_DOES_ALREADY_EXISTS));
        }
        // rename can still refuse the change itself. Its FolderDomainError is returned unchanged and no
        // event is triggered.
        Either<FolderDomainError, FolderRenamed> renameResult = folder.rename(newName,
                                                                      UniformPreciseTime.now());
        if (renameResult.isLeft()) {
            return Result.fail(renameResult.getLeft());
        }
        return Result.success(folders.trigger(renameResult.get()));
    }
}
