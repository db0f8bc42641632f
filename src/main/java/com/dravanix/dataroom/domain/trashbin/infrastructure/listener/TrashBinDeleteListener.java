/*
 * Carries out the physical deletion behind a removed trash-bin entry, in a handler marked
 * DataroomAsync. listenFor switches on the deleted entity's type and passes the event to the
 * dataroom hard-delete, folder delete or file delete use case. Every path logs its outcome and
 * none rethrows, so a failed deletion leaves only a log line behind.
 */
package com.dravanix.dataroom.domain.trashbin.infrastructure.listener;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.dataroom.model.DataroomError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.HardDeleteDataroom;
import com.dravanix.dataroom.domain.file.model.DeleteFiles;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.folder.model.DeleteFoldersIfAuthorized;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.error.FolderError;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntryDeleted;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
@Log4j2
public class TrashBinDeleteListener {

    private final HardDeleteDataroom hardDeleteDataroom;
    private final DeleteFoldersIfAuthorized deleteFoldersIfAuthorized;
    private final DeleteFiles deleteFiles;
    private final Files files;

    private void deleteDataroom(TrashBinEntryDeleted event) {
        log.debug("Deleting dataroom with id {} from trash bin", event.getDeletedEntity().deletedEntityId());
        // The generic deleted-entity id is unwrapped with id() and wrapped again as a DataroomId.
        // A Left result is logged with its reason and is otherwise ignored.
        Either<DataroomError, ?> result = hardDeleteDataroom.deleteDataroom(DataroomId.from(event.getDeletedEntity().deletedEntityId().id()));
        if (result.isLeft()) {
            log.error("Deleting dataroom with id {} failed because of {}", event.getDeletedEntity().deletedEntityId(), result.getLeft().getReason());
        }
    }

    private void deleteFile(TrashBinEntryDeleted event) {
        // Files are looked up by the entry's deletion id rather than the entity id, so every file
        // version soft-deleted under that deletion is collected and deleted in a single call. An
        // empty list is still passed on to deleteFiles.
        List fileVersions = files.findAllByDeletionId(event.getDeletionId());
        log.info("Deleting {} file version(s) with deletionId {} from trash bin", fileVersions.size(), event.getDeletionId());
        deleteFiles.delete(fileVersions);
    }

    private void deleteFolder(TrashBinEntryDeleted event) {
        log.info("Deleting folder with id {} from trash bin", event.getDeletedEntity().deletedEntityId());
        // Uses the same id conversion as for datarooms, this time into a FolderId. The failure log
        // reports only the error code of the reason.
        Either<FolderError, ?> result = deleteFoldersIfAuthorized.deleteFolder(FolderId.from(event.getDeletedEntity().deletedEntityId().id()));
        if (Result.hasFailed(result)) {
            log.error("Failed to delete folder with id {} from trash bin: {}", event.getDeletedEntity().deletedEntityId(), result.getLeft().getReason().getErrorCode());
        } else {
            log.info("Successfully deleted folder with id {} from trash bin", event.getDeletedEntity().deletedEntityId());
        }
    }

    @DataroomAsync
    @EventListener
    public void listenFor(TrashBinEntryDeleted event) {
        switch (event.getDeletedEntity().type()) {
            case DATAROOM -> deleteDataroom(event);
            case FOLDER -> deleteFolder(event);
            case FILE -> deleteFile(event);
            // Reached for any type other than the three handled above. The entry is only logged as
            // a warning and nothing is deleted.
            default -> {
                log.warn("Received TrashBinEntryDeleted event for unsupported entity type: {}", event.getDeletedEntity().type());
            }
        }
    }
}
