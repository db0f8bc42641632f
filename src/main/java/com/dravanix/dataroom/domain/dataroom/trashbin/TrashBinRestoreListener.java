/*
 * Takes RestoreRequested events and sends each one to the restore service for the deleted entity's
 * type: dataroom, folder or file. The listener keeps no state of its own. Each handler turns the
 * trash bin entry's raw id into the typed id its service expects. It then passes on the recorded
 * original path data and the event's trigger, so each service gets the location the entity had
 * before it was deleted.
 */
package com.dravanix.dataroom.domain.dataroom.trashbin;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.RestoreDataroom;
import com.dravanix.dataroom.domain.file.application.RestoreFileService;
import com.dravanix.dataroom.domain.folder.application.RestoreFolderService;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.trashbin.model.RestoreRequested;
import com.dravanix.domain.commons.model.FileId;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
@Log4j2
public class TrashBinRestoreListener {
    private final RestoreFolderService restoreFolderService;
    private final RestoreFileService restoreFileService;
    private final RestoreDataroom restoreDataroom;

    @DataroomAsync
    @EventListener
    public void listenFor(RestoreRequested event) {
        // Dispatch depends only on the deleted entity's type; the rest of the event is read inside
        // the chosen handler.
        switch (event.getDeletedEntity().type()) {
            case DATAROOM -> restoreDataroom(event);
            case FOLDER -> restoreFolder(event);
            case FILE -> restoreFile(event);
            // Any other type is only logged at warn level, and the event is dropped without an
            // exception.
            default -> log.warn("Received TrashBinEntryDeleted event for unsupported entity type: {}", event.getDeletedEntity().type());
        }
    }
    
    public void restoreDataroom(RestoreRequested event) {
        log.info("Restoring dataroom with id {} from trash bin", event.getDeletedEntity().deletedEntityId());
        // A dataroom restore takes only the display path, with no uuid path and no event time,
        // unlike the file and folder restores.
        restoreDataroom.restore(DataroomId.from(event.getDeletedEntity().deletedEntityId().id()), event.getDeletedEntity().originalPath(), event.getTrigger());
    }

    public void restoreFile(RestoreRequested fileRestoreRequested) {
        log.info("Restoring file with id: {}", fileRestoreRequested.getDeletedEntity().deletedEntityId());
        // Files also pass the event time, and the uuid path comes before the display path here;
        // keep this order in step with the service signature, because both paths share a type.
        restoreFileService.restore(FileId.from(fileRestoreRequested.getDeletedEntity().deletedEntityId().id()), fileRestoreRequested.getWhen(),
            fileRestoreRequested.getTrigger(), fileRestoreRequested.getDeletedEntity().originalUuidPath(),
            fileRestoreRequested.getDeletedEntity().originalPath());
    }

    public void restoreFolder(RestoreRequested folderRestoreRequested) {
        log.info("Restoring folder with id {}", folderRestoreRequested.getDeletedEntity().deletedEntityId());
        // Folders pass the uuid path, then the display path, then the trigger, and leave out the
        // event time.
        restoreFolderService.restore(FolderId.from(folderRestoreRequested.getDeletedEntity().deletedEntityId().id()),
            folderRestoreRequested.getDeletedEntity().originalUuidPath(), folderRestoreRequested.getDeletedEntity().originalPath(),
            folderRestoreRequested.getTrigger());
    }
}
