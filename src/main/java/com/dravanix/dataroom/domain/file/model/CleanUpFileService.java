/*
 * Marks a file as failed to share by triggering a FileShareIntentionFailed event through Files.
 * Each public overload first converts a file-content upload or allocation error into a
 * FileSharingErrorCode, then delegates to the package-private method.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.filecontent.model.FileContentAllocationError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkAllocationError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkUploadError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentUploadError;
import com.dravanix.domain.commons.model.FileId;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CleanUpFileService {

    private final Files files;

    public File cleanUpFile(final FileId fileId, final FileContentUploadError error) {
        return cleanUpFile(fileId, FileSharingDomainErrorCode.from(error));
    }

    /**
     * No lookup is done first, unlike cleanUpFileIfPresent; the event is handed to Files.trigger,
     * and the resulting file is returned.
     */
    File cleanUpFile(final FileId fileId, final FileSharingErrorCode error) {
        return files.trigger(FileShareIntentionFailed.now(error, fileId));
    }

    public File cleanUpFile(final FileId fileId, final FileContentAllocationError error) {
        return cleanUpFile(fileId, FileSharingDomainErrorCode.from(error));
    }

    public File cleanUpFile(final FileId fileId, final FileContentChunkAllocationError error) {
        return cleanUpFile(fileId, FileSharingDomainErrorCode.from(error));
    }

    public File cleanUpFile(final FileId fileId, final FileContentChunkUploadError error) {
        return cleanUpFile(fileId, FileSharingDomainErrorCode.from(error));
    }

    /**
     * Triggers the failure event only when findById finds the file, and returns empty without any
     * event otherwise.
     */
    public Optional<File> cleanUpFileIfPresent(final FileId fileId, final FileSharingErrorCode error) {
        return files.findById(fileId).map(file -> cleanUpFile(fileId, error));
    }

}
