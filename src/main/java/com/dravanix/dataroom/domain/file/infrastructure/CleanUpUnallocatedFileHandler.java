/*
 * When file content allocation fails, passes the file id and the event's error to
 * CleanUpFileService.cleanUpFile, the same cleanup used for failed uploads.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.file.model.CleanUpFileService;
import com.dravanix.dataroom.domain.filecontent.model.FileContentAllocationFailed;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;

@AllArgsConstructor
public class CleanUpUnallocatedFileHandler {

    private final CleanUpFileService cleanUpFileService;

    @EventListener(FileContentAllocationFailed.class)
    public void cleanUpUnallocatedFileService(FileContentAllocationFailed fileContentAllocationFailed) {
        cleanUpFileService.cleanUpFile(fileContentAllocationFailed.forFileId(), fileContentAllocationFailed.getError());
    }

}
