/*
 * Passes both kinds of chunked-content cleanup events, after an allocation error and after an
 * upload error, to CleanUpFileService.cleanUpFile. The two listeners differ only in the event type
 * they accept.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.file.model.CleanUpFileService;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentCleanedUpAfterAllocationError;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentCleanedUpAfterUploadError;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;

@AllArgsConstructor
public class CleanUpChunkedFileContentFileHandler {

    private final CleanUpFileService cleanUpFileService;

    /**
     * The error comes from the original error event carried inside the cleanup event, not from the
     * cleanup event itself.
     */
    @EventListener(ChunkedFileContentCleanedUpAfterAllocationError.class)
    public void cleanUpChunkedFileContentFileService(ChunkedFileContentCleanedUpAfterAllocationError chunkedFileContentCleanedUp) {
        cleanUpFileService.cleanUpFile(chunkedFileContentCleanedUp.forFileId(), chunkedFileContentCleanedUp.getErrorEvent().getError());
    }

    /**
     * Same unwrapping as the allocation case: the file id and the wrapped event's error go to
     * cleanUpFile.
     */
    @EventListener(ChunkedFileContentCleanedUpAfterUploadError.class)
    public void cleanUpChunkedFileContentFileService(ChunkedFileContentCleanedUpAfterUploadError chunkedFileContentCleanedUp) {
        cleanUpFileService.cleanUpFile(chunkedFileContentCleanedUp.forFileId(), chunkedFileContentCleanedUp.getErrorEvent().getError());
    }

}
