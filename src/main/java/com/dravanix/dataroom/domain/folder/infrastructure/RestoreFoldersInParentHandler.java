/*
 * Cascades a restore downwards: after a folder or a whole dataroom is restored,
 * RestoreFolderService restores the folders directly inside it. Each handler passes the parent id,
 * the parent's path and the event's trigger advanced with nextTrigger(), and logs the error code
 * when an error comes back.
 */
package com.dravanix.dataroom.domain.folder.infrastructure;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.dataroom.model.DataroomRestored;
import com.dravanix.dataroom.domain.folder.application.RestoreFolderService;
import com.dravanix.dataroom.domain.folder.model.FolderRestored;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Log4j2
@Component
public class RestoreFoldersInParentHandler {
    private final RestoreFolderService restoreFolderService;

    @DataroomAsync
    @EventListener
    public void listen(FolderRestored folderRestored) {
        // The restored folder's new path is handed over as the parent path for its subfolders, and
        // an empty result means nothing is logged.
        restoreFolderService.restoreFoldersInParent(folderRestored.getFolderId(), folderRestored.getNewPath(),
                folderRestored.getRestoredTrigger().nextTrigger())
                .ifPresent(e -> log.error("Could not restore subfolders of folder with id {}, details: {}",
                        folderRestored.getFolderId(), e.getReason().getErrorCode()));
    }

    @DataroomAsync
    @EventListener
    public void listen(DataroomRestored dataroomRestored) {
        // For a dataroom, the dataroom id itself serves as the parent id of its top-level folders.
        restoreFolderService.restoreFoldersInParent(dataroomRestored.getDataroomId(),
                dataroomRestored.getDataroomPath(), dataroomRestored.getTrigger().nextTrigger())
                .ifPresent(e -> log.error("Could not restore subfolders in dataroom with id {}, details: {}",
                        dataroomRestored.getDataroomId(), e.getReason().getErrorCode()));
    }

}
