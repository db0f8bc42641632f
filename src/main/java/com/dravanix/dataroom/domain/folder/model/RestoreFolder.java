/*
 * Brings soft-deleted folders back. restore handles a single folder: it picks a name that is free
 * under the folder's recorded parent and builds the new path from the original path's parent plus
 * that name. It then has the folder restore itself at the given parent and triggers the result.
 * Every failure there is only logged, and the method returns without throwing or triggering.
 * restoreFoldersInParent restores one page of the subfolders deleted by one deletion, and they
 * keep their stored names.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.RenameDataroomContent;
import com.dravanix.dataroom.domain.dataroomcontent.model.RestoreTrigger;
import com.dravanix.dataroom.domain.folder.model.error.FolderError;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationError;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Log4j2
public class RestoreFolder {

    private final Folders folders;
    private final RenameDataroomContent renameDataroomContent;

    public void restore(FolderId folderId,
                        ParentId parentId,
                        DataroomContentPath originalPath,
                        RestoreTrigger restoreTrigger) {
        Optional<Folder> foundFolder = folders.findBy(folderId);
        if (foundFolder.isEmpty()) {
            log.error("Folder with id {} not found", folderId);
            return;
        }
        Folder folder = foundFolder.get();

        Either<ArgumentRelatedValidationErrors, FileSystemCompatibleName> newNameResult = renameDataroomContent
                .findNewNameIfContentAlreadyExists(Either.right(folder.getId()),
                                                   folder.getParentId(),
                                                   folder.getName());
        if (Result.hasFailed(newNameResult)) {
            Set<ValidationError> relatedValidationErrors = newNameResult.getLeft().getRelatedValidationErrors();
            log.error("Folder with id {} could not be restored, since rename failed with following validation errors:", folderId);
            // The cast selects the Consumer<ValidationError> target type for the overloaded
            // log::error, so each validation error is logged on its own line.
            relatedValidationErrors.forEach((Consumer<ValidationError>) log::error);
            return;
        }
        // Example: original path /Reports/Q1 with chosen name N gives /Reports/N. An original path
        // with no parent path stops the restore.
        var parentPath = originalPath.getParentPath();
        if (parentPath.isEmpty()) {
            log.error("Folder with id {} could not be restored, since its parent path is not valid", folderId);
            return;
        }

        // The chosen name is used twice, as the last path segment and as the folder's name, so the
        // two match even when it differs from the stored name.
        var restoreResult = folder.restoreAtParent(parentId,
                                                   parentPath.get().createChildPath(newNameResult.get()), newNameResult.get(),
                                                   restoreTrigger);
        if (Result.hasFailed(restoreResult)) {
            log.error("Folder with id {} could not be restored, since restore failed with {}", folderId, restoreResult.getLeft().getReason());
            return;
        }
        folders.trigger(Result.getSuccess(restoreResult));
    }

    public Either<FolderError, List<Folder>> restoreFoldersInParent(@NonNull UUID parentId,
                                                                    @NonNull DataroomContentPath parentPath,
                                                                    @NonNull RestoreTrigger restoreTrigger,
                                                                    Pageable pageable) {
        // This always returns success. Folders whose restoreAtParent fails are dropped without
        // logging, and no free-name lookup is made, so each folder keeps its stored name under
        // parentPath.
        return Result.success(
                folders.findPageOfDeletedSubfolders(parentId, restoreTrigger.getDeletionId(), pageable)
                       .stream().map(folder -> folder.restoreAtParent(folder.getParentId(),
                                                                      parentPath.createChildPath(folder.getName()),
                                                                      folder.getName(),
                                                                      restoreTrigger))
                       .filter(Result::hasSucceeded)
                       .map(Result::getSuccess)
                       .map(folders::trigger)
                       .toList());
    }
}
