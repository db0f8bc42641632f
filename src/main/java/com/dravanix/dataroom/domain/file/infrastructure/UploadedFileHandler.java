/*
 * Marks a file as uploaded once its content has been finalized, for both whole and chunked
 * content. Both listeners call the same service and differ only in review result. A failed result
 * is rethrown as IllegalStateException, so the failure is not swallowed as it is by the
 * asynchronous handlers.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import static com.dravanix.domain.commons.model.Result.getFailure;
import static com.dravanix.domain.commons.model.Result.hasFailed;

import com.dravanix.dataroom.domain.file.model.FileUploadErrorCode;
import com.dravanix.dataroom.domain.file.model.ReviewResult;
import com.dravanix.dataroom.domain.file.model.UploadedFileService;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentFinalized;
import com.dravanix.dataroom.domain.filecontent.model.FileContentFinalized;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;

@RequiredArgsConstructor
public class UploadedFileHandler {
    /**
     * The first placeholder takes the event's id used for naming and the second the failure's
     * error code, e.g. "Could not upload file with id <id>, encountered error <code>".
     */
    private static final String COULD_NOT_UPLOAD_FILE_WITH_ID_ENCOUNTERED_ERROR = "Could not upload file with id %s, encountered error %s";

    private final UploadedFileService uploadedFileService;

    /**
     * Whole finalized content is uploaded as INTENDED_FOR_REVIEW. The service is called with
     * forFileId, while the error message reports getFileIdUsedForName.
     */
    @EventListener(FileContentFinalized.class)
    public void uploadFile(FileContentFinalized fileContentFinalized) {
        Either<FileUploadErrorCode, ?> result = uploadedFileService.uploadFile(fileContentFinalized.forFileId(), ReviewResult.INTENDED_FOR_REVIEW);

        if (hasFailed(result)) {
            throw new IllegalStateException(COULD_NOT_UPLOAD_FILE_WITH_ID_ENCOUNTERED_ERROR.formatted(fileContentFinalized.getFileIdUsedForName(),
                    getFailure(result).getErrorCode()));
        }
    }

    /**
     * Chunked finalized content is uploaded as NOT_REVIEWED. Otherwise it follows the same failure
     * handling as the whole-content listener.
     */
    @EventListener(ChunkedFileContentFinalized.class)
    public void uploadFile(ChunkedFileContentFinalized chunkedFileContentFinalized) {
        Either<FileUploadErrorCode, ?> result = uploadedFileService.uploadFile(chunkedFileContentFinalized.forFileId(), ReviewResult.NOT_REVIEWED);

        if (hasFailed(result)) {
            throw new IllegalStateException(COULD_NOT_UPLOAD_FILE_WITH_ID_ENCOUNTERED_ERROR.formatted(chunkedFileContentFinalized.getFileIdUsedForName(),
                    getFailure(result).getErrorCode()));
        }
    }
}
