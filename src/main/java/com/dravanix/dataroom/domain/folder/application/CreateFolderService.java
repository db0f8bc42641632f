/*
 * Creates a folder in three checked steps, then hands the result on. The raw name must be
 * file-system compatible, the parent id must resolve, and only then does CreateFolder build the
 * result that Folders.trigger turns into the returned folder. Each failure returns a Left at once.
 * Name and parent problems are wrapped in FolderValidationError with their own codes, while errors
 * from CreateFolder pass through unchanged.
 */
package com.dravanix.dataroom.domain.folder.application;

import static com.dravanix.dataroom.domain.folder.model.FolderValidationError.from;
import static com.dravanix.dataroom.domain.folder.model.FolderValidationErrorCode.FOLDER_NAME_IS_NOT_VALID;
import static com.dravanix.dataroom.domain.folder.model.FolderValidationErrorCode.PARENT_DOES_NOT_EXIST;
import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.getFailure;
import static com.dravanix.domain.commons.model.Result.getSuccess;
import static com.dravanix.domain.commons.model.Result.hasFailed;
import static com.dravanix.domain.commons.model.Result.success;

import com.dravanix.dataroom.domain.commons.model.parent.ValidatedParentResolver;
import com.dravanix.dataroom.domain.folder.model.CreateFolder;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.dataroom.domain.folder.model.error.FolderError;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Log4j2
public class CreateFolderService {

    private final CreateFolder createFolder;
    private final ValidatedParentResolver parentResolver;
    private final Folders folders;

    /**
     * The name is checked before the parent, so an invalid name is reported without resolving
     * parentId; with both invalid, only FOLDER_NAME_IS_NOT_VALID comes back.
     */
    public Either<FolderError, Folder> createFolder(final String name,
                                                    final String parentId,
                                                    final SecutransferUser currentlyAuthenticated) {

        var folderName = FileSystemCompatibleName.from(name);

        if (hasFailed(folderName)) {
            return fail(from(FOLDER_NAME_IS_NOT_VALID, getFailure(folderName)));
        }

        var parent = parentResolver.getParentEither(parentId);

        if (hasFailed(parent)) {
            return fail(from(PARENT_DOES_NOT_EXIST, getFailure(parent)));
        }


        // parent.get() and getSuccess(folderName) are reached only after both failure checks above
        // have returned early.
        var createFolderResult = createFolder.create(
                parent.get(),
                getSuccess(folderName),
                currentlyAuthenticated.getId()
        );

        if (hasFailed(createFolderResult)) {
            return fail(getFailure(createFolderResult));
        }

        // Only a successful creation result reaches trigger, and the folder it returns supplies
        // the id logged below.
        var createdFolder = folders.trigger(getSuccess(createFolderResult));

        log.debug("Created folder with id {}", createdFolder.getId());

        return success(createdFolder);
    }
}
