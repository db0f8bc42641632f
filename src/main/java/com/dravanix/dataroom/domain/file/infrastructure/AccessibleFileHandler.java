/*
 * Turns file events into calls to AccessibleFileService.makeFileAccessible for the event's file
 * id, along two paths with different failure handling. The path for registered per-user encrypted
 * keys treats a failed result as fatal and throws IllegalStateException. The five review-outcome
 * events all share one helper that only logs failures and swallows runtime exceptions. Both paths
 * read the error code from the left side of the returned Either once Result.hasFailed reports a
 * failure. The class holds no state beyond the injected service, so the listeners can run in any
 * order.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.file.model.AccessibleFileService;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileAccessibleErrorCode;
import com.dravanix.dataroom.domain.file.model.FileReviewFailedToBeAccepted;
import com.dravanix.dataroom.domain.file.model.FileReviewLimitedHashCheck;
import com.dravanix.dataroom.domain.file.model.FileReviewSkippedMaxFileSizeExceeded;
import com.dravanix.dataroom.domain.file.model.FileReviewSkippedProvidersOff;
import com.dravanix.dataroom.domain.file.model.FileReviewSuccessful;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.files.model.AllUserFileEncryptedKeysForFileRegistered;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.event.EventListener;

@AllArgsConstructor
public class AccessibleFileHandler {

    private static final Logger log = LogManager.getLogger(AccessibleFileHandler.class);

    /**
     * Format template shared by the throwing and the logging paths: the first %s takes the file
     * id, the second takes the error code from the failed Either's left side.
     */
    static final String COULD_NOT_MAKE_FILE_ACCESSIBLE_WITH_ID_ENCOUNTERED_ERROR =
        "Could not make file accessible with id %s, encountered error %s";

    private final AccessibleFileService accessibleFileService;

    /**
     * Does nothing when the result succeeded. On failure it reads result.getLeft(), which holds
     * the FileAccessibleErrorCode only on the failed side, and throws, so the exception leaves the
     * calling listener.
     */
    private static void throwErrorIfResultFailed(Either<FileAccessibleErrorCode, File> result,
                                                 FileId fileId) {
        if (Result.hasFailed(result)) {
            throw new IllegalStateException(
                COULD_NOT_MAKE_FILE_ACCESSIBLE_WITH_ID_ENCOUNTERED_ERROR.formatted(fileId, result.getLeft().getErrorCode()));
        }
    }

    /**
     * Unlike the review listeners, a failure here is not contained: throwErrorIfResultFailed turns
     * it into an IllegalStateException out of this listener.
     */
    @EventListener(AllUserFileEncryptedKeysForFileRegistered.class)
    public void makeFileAccessible(AllUserFileEncryptedKeysForFileRegistered allUserFileEncryptedKeysForFileRegistered) {
        // The event is appended through its own toString, so the log line shows whatever that
        // method renders.
        log.info("listen for AllUserFileEncryptedKeysForFileRegistered " + allUserFileEncryptedKeysForFileRegistered);
        var result = accessibleFileService.makeFileAccessible(allUserFileEncryptedKeysForFileRegistered.getFileId());
        throwErrorIfResultFailed(result, allUserFileEncryptedKeysForFileRegistered.getFileId());
    }

    /**
     * Never throws. A failed result and any RuntimeException from the service are only logged, so
     * the listeners that call this method always return normally whatever the outcome.
     */
    private void makeFileAccessibleKeepingReviewOutcome(FileId fileId) {
        try {
            var result = accessibleFileService.makeFileAccessible(fileId);
            if (Result.hasFailed(result)) {
                log.error(COULD_NOT_MAKE_FILE_ACCESSIBLE_WITH_ID_ENCOUNTERED_ERROR.formatted(fileId,
                    result.getLeft().getErrorCode()));
            }
        } catch (RuntimeException e) {
            // The exception is passed after the single {} placeholder, so Log4j fills the
            // placeholder with fileId and logs e as the throwable with its stack trace.
            log.error("Could not make file accessible with id {}", fileId, e);
        }
    }

    /**
     * The five review events below all make the file accessible the same way, whether the review
     * was skipped, limited to a hash check, successful or failed to be accepted.
     */
    @EventListener(FileReviewSkippedProvidersOff.class)
    public void makeFileAccessible(FileReviewSkippedProvidersOff fileReviewSkippedProvidersOff) {
        makeFileAccessibleKeepingReviewOutcome(fileReviewSkippedProvidersOff.fileId());
    }

    @EventListener(FileReviewSkippedMaxFileSizeExceeded.class)
    public void makeFileAccessible(FileReviewSkippedMaxFileSizeExceeded fileReviewSkippedMaxFileSizeExceeded) {
        makeFileAccessibleKeepingReviewOutcome(fileReviewSkippedMaxFileSizeExceeded.fileId());
    }

    @EventListener(FileReviewLimitedHashCheck.class)
    public void makeFileAccessible(FileReviewLimitedHashCheck fileReviewLimitedHashCheck) {
        makeFileAccessibleKeepingReviewOutcome(fileReviewLimitedHashCheck.fileId());
    }

    @EventListener(FileReviewSuccessful.class)
    public void makeFileAccessible(FileReviewSuccessful fileReviewSuccessful) {
        makeFileAccessibleKeepingReviewOutcome(fileReviewSuccessful.fileId());
    }

    @EventListener(FileReviewFailedToBeAccepted.class)
    public void makeFileAccessible(FileReviewFailedToBeAccepted fileReviewFailedToBeAccepted) {
        makeFileAccessibleKeepingReviewOutcome(fileReviewFailedToBeAccepted.fileId());
    }

}
