/*
 * Moves a batch of folders under a new parent in the same dataroom. moveFolders runs three checks
 * in a fixed order and stops at the first error: the target is in the folders' dataroom, the
 * folders share one current parent, and the target is not beneath a moved folder. Only then does
 * it pick a free name for each folder at the target, collect the users holding access roles on the
 * folder and its parents, and let each Folder apply its own move. The four fields are
 * collaborators set through the generated constructor and hold no per-call state.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.RenameDataroomContent;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainError;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainErrorCode;
import com.dravanix.dataroom.domain.folder.model.error.FolderError;
import com.dravanix.dataroom.domain.folder.model.repositoryPorts.Ancestors;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
class MoveFolders {

    final Folders folders;
    final Ancestors ancestors;
    final RenameDataroomContent renameDataroomContent;
    final AssignedAccessRoles assignedAccessRoles;

    Either<FolderError, List<FolderMoved>> moveFolders(List<Folder> foldersToBeMoved,
                                                       ParentId newFolderParentId) {
        // Must stay first, because the dataroom check reads get(0), which would throw on an empty
        // list.
        if (foldersToBeMoved.isEmpty()) {
            return Result.success(List.of());
        }
        Optional<FolderDomainError> targetError = validateTargetIsInSameDataroom(foldersToBeMoved, newFolderParentId);
        if (targetError.isPresent()) {
            return Result.fail(targetError.get());
        }
        Either<FolderDomainError, ParentId> existingParentResult = validateExistingItemsAllHaveSameParent(foldersToBeMoved);
        if (existingParentResult.isLeft()) {
            return Result.fail(existingParentResult.getLeft());
        }
        Optional<FolderDomainError> movingIntoItself = isMovingIntoItself(foldersToBeMoved.stream().map(Folder::getId).toList(), newFolderParentId);
        if (movingIntoItself.isPresent()) {
            return Result.fail(movingIntoItself.get());
        }
        List<FolderMoved> movedFolders = new ArrayList<>();
        for (var folder : foldersToBeMoved) {
            // The target may already hold content with this name, so a free name is looked up
            // there, passing the folder's own id. Any failure of that lookup is reported as
            // FOLDER_NAME_DOES_ALREADY_EXISTS, whatever its validation details.
            Either<ArgumentRelatedValidationErrors, FileSystemCompatibleName> newNameResult = renameDataroomContent
                    .findNewNameIfContentAlreadyExists(
                            Either.right(folder.getId()), newFolderParentId, folder.getName());
            if (newNameResult.isLeft()) {
                return Result.fail(FolderDomainError.from(FolderDomainErrorCode.FOLDER_NAME_DOES_ALREADY_EXISTS));
            }
            // Flattens the per-user role groups found for this folder and its parents into one
            // stream of getToSecutransferUser values.
            var accessRoleUsers = assignedAccessRoles.findForFolderAndParents(folder)
                                                     .stream()
                                                     .map(AssignedAccessRolesForUserInDataroom::getAccessRolesAssignedToUserForDataroom)
                                                     .flatMap(Collection::stream)
                                                     .map(AssignedAccessRole::getToSecutransferUser);
            // When move yields an empty Optional nothing is added, so the result list can be
            // shorter than the input.
            folder.move(newFolderParentId, newNameResult.get(), accessRoleUsers)
                  .ifPresent(movedFolders::add);

        }

        return Result.success(movedFolders);
    }

    private Optional<FolderDomainError> validateTargetIsInSameDataroom(List<Folder> foldersToBeMoved,
                                                                       ParentId moveTarget) {
        // Only a dataroom or folder target carries a dataroom id. Any other kind of ParentId gets
        // the same MOVE_INTO_ANOTHER_DATAROOM code.
        if (moveTarget.isDataroom() || moveTarget.isFolder()) {
            DataroomId inDataroomId = moveTarget.getInDataroomId();
            // Only the first folder's dataroom is compared with the target's.
            if (!foldersToBeMoved.get(0).getDataroomId().equals(inDataroomId)) {
                return Optional.of(FolderDomainError.from(FolderDomainErrorCode.MOVE_INTO_ANOTHER_DATAROOM));
            }
        } else {
            return Optional.of(FolderDomainError.from(FolderDomainErrorCode.MOVE_INTO_ANOTHER_DATAROOM));
        }
        return Optional.empty();
    }

    // A folder cannot be moved below one of its own descendants
    private Optional<FolderDomainError> isMovingIntoItself(List<FolderId> foldersToBeMoved,
                                                           ParentId moveTarget) {
        // Example: moving A to target C, whose ancestors are [A, B], fails with
        // CAN_NOT_MOVE_FOLDER_INTO_SUBFOLDER. A dataroom target skips the ancestor lookup.
        if (moveTarget.isFolder()&&
            ancestors.getAllAncestors(moveTarget.getFolder())
                     .stream()
                     .anyMatch(uuid -> foldersToBeMoved.contains(FolderId.from(uuid)))) {
            return Optional.of(FolderDomainError.from(FolderDomainErrorCode.CAN_NOT_MOVE_FOLDER_INTO_SUBFOLDER));
        }
        return Optional.empty();
    }

    private Either<FolderDomainError, ParentId> validateExistingItemsAllHaveSameParent(List<Folder> foldersToMove) {
        Set<ParentId> parentIds = foldersToMove.stream()
                                               .map(Folder::getParentId)
                                               .collect(Collectors.toSet());
        // Equal parents collapse in the set. Five folders all under P give size 1 and pass, but
        // one folder elsewhere gives size 2 and fails.
        if (parentIds.size() > 1) {
            return Result.fail(FolderDomainError.from(FolderDomainErrorCode.MORE_THAN_ONE_PARENT_FOUND));
        }
        // The set has exactly one element here, since moveFolders already returned on an empty
        // list.
        return Result.success(parentIds.iterator().next());
    }
}
