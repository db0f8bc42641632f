/*
 * Restores the files under a folder or a data room, asynchronously, once that parent has been
 * restored. Both events go to the same service call with the parent id and the event's trigger.
 * Any returned error is only logged at error level and never rethrown.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.dataroom.model.DataroomRestored;
import com.dravanix.dataroom.domain.file.application.RestoreFileService;
import com.dravanix.dataroom.domain.folder.model.FolderRestored;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Log4j2
public class RestoreFilesInParentHandler {
    private final RestoreFileService restoreFileService;

    /**
     * Each overload is registered for the event type of its parameter. The folder event supplies
     * its trigger through getRestoredTrigger.
     */
    @DataroomAsync
    @EventListener
    public void listen(FolderRestored folderRestored) {
        restoreFileService.restoreFilesInParent(folderRestored.getFolderId(), folderRestored.getRestoredTrigger())
                .ifPresent(e -> log.error("Could not restore files in folder with id {}, details: {}",
                        folderRestored.getFolderId(),
                        e.getReason().getErrorCode()));
    }

    /**
     * Same flow as the folder overload, but the data room event exposes its trigger through
     * getTrigger.
     */
    @DataroomAsync
    @EventListener
    public void listen(DataroomRestored dataroomRestored) {
        restoreFileService.restoreFilesInParent(dataroomRestored.getDataroomId(), dataroomRestored.getTrigger())
                .ifPresent(e -> log.error("Could not restore files in dataroom with id {}, details: {}",
                        dataroomRestored.getDataroomId(),
                        e.getReason().getErrorCode()));
    }
}
