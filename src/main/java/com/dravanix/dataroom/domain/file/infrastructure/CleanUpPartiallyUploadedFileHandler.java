/*
 * When a file content upload fails, passes the failed file's id and the event's error straight to
 * CleanUpFileService.cleanUpFile.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.file.model.CleanUpFileService;
import com.dravanix.dataroom.domain.filecontent.model.FileContentUploadFailed;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;

@AllArgsConstructor
public class CleanUpPartiallyUploadedFileHandler {

    private final CleanUpFileService cleanUpFileService;

    @EventListener(FileContentUploadFailed.class)
    public void cleanUpPartiallyUploadedFile(FileContentUploadFailed fileContentUploadFailed) {
        cleanUpFileService.cleanUpFile(fileContentUploadFailed.forFileId(), fileContentUploadFailed.getError());
    }

}
