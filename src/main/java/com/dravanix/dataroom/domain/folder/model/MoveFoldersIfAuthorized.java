/*
 * Puts an authorization gate in front of the inherited folder move. The public moveFolders
 * overload takes a Parent object and the acting user. It checks that the user may take every
 * folder out of its current parent and may add folders to the target. Only when both checks pass
 * does it convert the target to a ParentId and run the validations and move of MoveFolders, so a
 * denied user leaves every folder untouched.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.parent.Parent;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroomcontent.model.RenameDataroomContent;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainError;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainErrorCode;
import com.dravanix.dataroom.domain.folder.model.error.FolderError;
import com.dravanix.dataroom.domain.folder.model.repositoryPorts.Ancestors;
import com.dravanix.domain.commons.model.ErrorCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;

public class MoveFoldersIfAuthorized
        extends MoveFolders {

    private final AuthorizeActions authorizeActions;

    public MoveFoldersIfAuthorized(Folders folders,
                                   Ancestors ancestors,
                                   RenameDataroomContent renameDataroomContent,
                                   AssignedAccessRoles assignedAccessRoles,
                                   AuthorizeActions authorizeActions) {
        super(folders, ancestors, renameDataroomContent, assignedAccessRoles);
        this.authorizeActions = authorizeActions;
    }

    /**
     * This overloads, rather than overrides, the package-private inherited moveFolders, which
     * takes a ParentId instead of a Parent.
     */
    public Either<FolderError, List<FolderMoved>> moveFolders(List<Folder> foldersToBeMoved,
                                                              Parent newFolderParent,
                                                              SecutransferUserId loggedInUserId) {
        // Checked before getFirst, which throws NoSuchElementException on an empty list.
        if (foldersToBeMoved.isEmpty()) {
            return Result.success(List.of());
        }
        // The current parent comes from the first folder only. That all folders share it is
        // verified later inside MoveFolders, after authorization.
        return validatePermissionToMove(foldersToBeMoved,
                                        newFolderParent,
                                        foldersToBeMoved.getFirst().getParentId(),
                                        loggedInUserId)
                .<Either<FolderError, List<FolderMoved>>>map(Result::fail)
                .orElseGet(() -> moveFolders(foldersToBeMoved, newFolderParent.asParentId()));
    }

    protected Optional<FolderDomainError> validatePermissionToMove(List<Folder> foldersToBeMoved,
                                                                   Parent newParent,
                                                                   ParentId currentParentId,
                                                                   SecutransferUserId secutransferUserId) {
        // Leaving the current parent is authorized as one DELETE action per moved folder, all
        // checked in a single call.
        Action[] actions = foldersToBeMoved.stream()
                                           .map(movingFolder -> FolderAction.of(FolderActionName.DELETE, movingFolder))
                                           .toArray(Action[]::new);
        Optional<ErrorCode> currentParentError = authorizeActions.authorizeActions(currentParentId,
                                                                                   secutransferUserId,
                                                                                   actions);
        if (currentParentError.isPresent()) {
            return Optional.of(FolderDomainError.from(currentParentError.get(), FolderDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_MOVE_FOLDER));
        }
        Action action;
        // Adding to the target is checked as SHARE_FOLDER: a FolderAction for a folder target, or
        // a DataroomAction on the dataroom id. Any other Parent type gives
        // PARENT_FOLDER_DOES_NOT_EXIST.
        if (newParent instanceof Folder folder) {
            action = FolderAction.of(FolderActionName.SHARE_FOLDER, folder);
        } else if (newParent instanceof Dataroom dataroom) {
            action = DataroomAction.of(DataroomActionName.SHARE_FOLDER, dataroom.getId());
        } else {
            return Optional.of(FolderDomainError.from(FolderDomainErrorCode.PARENT_FOLDER_DOES_NOT_EXIST));
        }
        Optional<ErrorCode> newParentError = authorizeActions.authorizeActions(newParent.asParentId(),
                                                                               secutransferUserId,
                                                                               action);
        if (newParentError.isPresent()) {
            // A denial on either side is paired with USER_IS_NOT_AUTHORIZED_TO_MOVE_FOLDER.
            return Optional.of(FolderDomainError.from(newParentError.get(), FolderDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_MOVE_FOLDER));
        }
        return Optional.empty();
    }
}
