/*
 * Validates a new folder name, looks up the currently authenticated user and delegates the rename
 * to RenameFolderIfAuthorized. The Either that call produces is returned as is.
 */
package com.dravanix.dataroom.domain.folder.application;

import static com.dravanix.dataroom.domain.folder.model.FolderValidationError.from;
import static com.dravanix.dataroom.domain.folder.model.FolderValidationErrorCode.FOLDER_NAME_IS_NOT_VALID;
import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.getFailure;
import static com.dravanix.domain.commons.model.Result.hasFailed;

import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.RenameFolderIfAuthorized;
import com.dravanix.dataroom.domain.folder.model.error.FolderError;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class RenameFolderService {

    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    private final RenameFolderIfAuthorized renameFolderIfAuthorized;

    public Either<FolderError, Folder> renameFolderIfAuthorized(final UUID folderUUId, final String newFolderName) {

        var folderId = FolderId.from(folderUUId);

        var folderName = FileSystemCompatibleName.from(newFolderName);

        // The name is validated before the user lookup, so an invalid name fails without it and
        // comes back wrapped as FOLDER_NAME_IS_NOT_VALID.
        if (hasFailed(folderName)) {
            return fail(from(FOLDER_NAME_IS_NOT_VALID, getFailure(folderName)));
        }

        // The user is looked up here rather than passed in, unlike CreateFolderService and
        // GetFolderService.
        var currentlyAuthenticated = findCurrentlyAuthenticatedService.findCurrentlyAuthenticatedOrThrowException();

        // folderName.get() is reached only after the failure check above has returned early.
        return renameFolderIfAuthorized.renameFolderIfAuthorized(
                folderName.get(),
                folderId,
                currentlyAuthenticated.getId()
        );
    }
}
