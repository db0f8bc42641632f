/*
 * Creates a subfolder under either a dataroom or a folder after checking that the user may perform
 * the share-folder action on the parent and that no content with the same name already sits there.
 * The create entry point picks the path by the parent's runtime type. Both paths run the same
 * validation, authorization first and then the name check, and the folder path also checks nesting
 * depth. The actual creation is then delegated to the parent object. Every failure is returned as
 * the left side of an Either rather than thrown.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.parent.Parent;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroomcontent.model.DetectDataroomContentCollision;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainError;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainErrorCode;
import com.dravanix.dataroom.domain.folder.model.error.FolderError;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ErrorCode;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.stereotype.Service;

@Service
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class CreateFolder {

    /**
     * Limit on the nesting depth the repository reports for a parent folder; creation is refused
     * once that depth reaches this value.
     */
    private static final Integer MAX_NESTED_FOLDER = 100;

    private final Folders folders;
    private final DetectDataroomContentCollision detectDataroomContentCollision;
    private final AuthorizeActions authorizeActions;

    public Either<FolderError, FolderCreated> create(final Parent parent,
                                                     final FileSystemCompatibleName name,
                                                     final SecutransferUserId createdBy) {
        // Folder is tested before Dataroom; any other Parent implementation, or null, falls to the
        // PARENT_FOLDER_DOES_NOT_EXIST failure.
        if (parent instanceof Folder folder) {
            return createFolderInFolder(folder, name, createdBy);
        } else if (parent instanceof Dataroom dataroom) {
            return createFolderInDataroom(dataroom, name, createdBy);
        } else {
            return Result.fail(FolderDomainError.from(FolderDomainErrorCode.PARENT_FOLDER_DOES_NOT_EXIST));
        }
    }

    private Either<FolderError, FolderCreated> createFolderInDataroom(final Dataroom dataroom,
                                                                      final FileSystemCompatibleName name,
                                                                      final SecutransferUserId createdBy) {
        // Dataroom parents are authorized against a DataroomAction keyed by the dataroom id, and
        // no depth limit applies on this path.
        final Optional<FolderError> folderError = validateAccessAndName(dataroom,
                                                                        createdBy,
                                                                        DataroomAction.of(DataroomActionName.SHARE_FOLDER, dataroom.getId()),
                                                                        name);
        if (folderError.isPresent()) {
            return Result.fail(folderError.get());
        }
        return dataroom.createSubFolder(name, createdBy);
    }

    private Either<FolderError, FolderCreated> createFolderInFolder(final Folder parentFolder,
                                                                    final FileSystemCompatibleName name,
                                                                    final SecutransferUserId createdBy) {

        final Optional<FolderError> folderError = validateAccessAndName(parentFolder,
                                                                        createdBy,
                                                                        FolderAction.of(FolderActionName.SHARE_FOLDER, parentFolder),
                                                                        name);
        if (folderError.isPresent()) {
            return Result.fail(folderError.get());
        }

        // Depth is queried only after access and name pass. For example, a reported depth of 99
        // lets the subfolder be created, while 100 or more returns TOO_MANY_NESTED_FOLDERS.
        final Integer maxDepthOfNestedFolder = folders.getMaxDepthOfNestedFolder(parentFolder.getId());
        if (maxDepthOfNestedFolder >= MAX_NESTED_FOLDER) {
            return Result.fail(FolderDomainError.from(FolderDomainErrorCode.TOO_MANY_NESTED_FOLDERS));
        }
        // Only after all checks pass is creation delegated to the parent folder, whose Either
        // becomes the result unchanged.
        return parentFolder.createSubfolder(name, createdBy);
    }

    private Optional<FolderError> validateAccessAndName(final Parent parent,
                                                        final SecutransferUserId createdBy,
                                                        Action actionToBeAuthorized,
                                                        final FileSystemCompatibleName name) {
        // Any authorization error code is discarded and replaced by
        // USER_IS_NOT_AUTHORIZED_TO_CREATE_FOLDER, so callers never see the underlying code.
        final Optional<? extends ErrorCode> authorizationError = authorizeActions.authorizeActions(parent.asParentId(),
                                                                                                  createdBy,
                                                                                                  actionToBeAuthorized);
        if (authorizationError.isPresent()) {
            return Optional.of(FolderDomainError.from(FolderDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_CREATE_FOLDER));
        }
        // The name check runs only once authorization succeeds, so a caller without access always
        // gets the authorization error, whether or not the name is taken.
        return verifyFolderName(parent, name);
    }

    private Optional<FolderError> verifyFolderName(final Parent parent, final FileSystemCompatibleName name) {
        // A clash with any content under the same parent id, as reported by the collision
        // detector, yields a validation error naming the folder-name argument with ALREADY_EXISTS.
        if (detectDataroomContentCollision.checkIfContentWithNameAlreadyExists(parent.asParentId(), name)) {
            return Optional.of(FolderValidationError.from(FolderValidationErrorCode.FOLDER_NAME_ALREADY_IN_PLACE,
                                                          DefaultArgumentNameCode.FOLDER_NAME,
                                                          ValidationErrorCode.ALREADY_EXISTS));
        }
        return Optional.empty();
    }

}
