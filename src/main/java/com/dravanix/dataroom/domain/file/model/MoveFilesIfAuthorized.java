/*
 * Spring service that checks the logged-in user may take files out of their current parent and put
 * them into the new one, then hands the actual move to MoveFiles. Authorization uses the first
 * file's parent as the source for the whole batch, and MoveFiles then rejects batches whose files
 * have different parents.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.parent.Parent;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.domain.commons.model.ErrorCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class MoveFilesIfAuthorized {
    private final AuthorizeActions authorizeActions;
    private final MoveFiles moveFiles;

    public Either<FilesError, List<FileMoved>> moveFiles(List<File> filesToBeMoved, Parent newFileParent, SecutransferUserId loggedInUserId) {
        // Returns early on an empty list, since getFirst would throw NoSuchElementException on it.
        if(filesToBeMoved.isEmpty()) {
            return Result.success(List.of());
        }
        ParentId filesParentId = filesToBeMoved.getFirst().getParentId();
        Optional<FilesError> userAccessValidation = validatePermissionToMove(newFileParent, filesParentId, loggedInUserId);
        if (userAccessValidation.isPresent()) return Result.fail(userAccessValidation.get());

        // The destination is converted to a ParentId for MoveFiles, which adds the same-dataroom
        // and common-parent checks.
        return moveFiles.moveFiles(filesToBeMoved, newFileParent.asParentId());
    }

    private Optional<FilesError> validatePermissionToMove(Parent newParent, ParentId currentParentId, SecutransferUserId secutransferUserId) {
        // Removing files from the source parent requires the DELETE files action there. A present
        // ErrorCode from authorizeActions is wrapped into a FileDomainError.
        Optional<ErrorCode> currentParentAuthorizationError = authorizeActions.authorizeActions(currentParentId, secutransferUserId, FilesErrorCode.USER_HAS_NO_ACCESS_TO_FILE, FilesAction.of(FilesActionName.DELETE, currentParentId));
        if(currentParentAuthorizationError.isPresent()) {
            return Optional.of(FileDomainError.from(currentParentAuthorizationError.get()));
        }


        Action requiredAction;
        // The destination needs SHARE_FOLDER on a Folder parent, or the dataroom-level
        // SHARE_FOLDER on a Dataroom parent. Any other Parent type fails as PARENT_DOES_NOT_EXIST
        // before the second authorization call.
        if(newParent instanceof Folder folder) {
            requiredAction = FolderAction.of(FolderActionName.SHARE_FOLDER, folder);
        } else if(newParent instanceof Dataroom dataroom) {
            requiredAction = DataroomAction.of(DataroomActionName.SHARE_FOLDER, dataroom.getId());
        } else {
            return Optional.of(FileDomainError.from(FilesErrorCode.PARENT_DOES_NOT_EXIST));
        }
        // This check runs only after the source check passes, so a user lacking both permissions
        // sees the source error.
        Optional<ErrorCode> newParentAuthorizationError = authorizeActions.authorizeActions(
                newParent.asParentId(), secutransferUserId, FilesErrorCode.USER_IS_NOT_AUTHORIZED_TO_MOVE_FILE, requiredAction
        );
        if(newParentAuthorizationError.isPresent()) {
            return Optional.of(FileDomainError.from(newParentAuthorizationError.get()));
        }

        return Optional.empty();
    }
}
