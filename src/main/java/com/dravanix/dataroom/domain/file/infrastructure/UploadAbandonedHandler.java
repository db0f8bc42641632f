/*
 * Removes a data room file or file version once the storage layer reports its upload as abandoned.
 * The abandonment reason is turned into the error code the clean-up service receives.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.file.model.CleanUpFileService;
import com.dravanix.dataroom.domain.file.model.FileSharingDomainErrorCode;
import com.dravanix.dataroom.domain.file.model.FileSharingErrorCode;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.storage.common.OwningContext;
import com.dravanix.storage.upload.UploadAbandoned;

import lombok.RequiredArgsConstructor;

import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

/**
 * Immediately cleans up files or file versions of the data room whose upload was abandoned.
 */
@RequiredArgsConstructor
public class UploadAbandonedHandler {
    private final CleanUpFileService cleanUpFileService;

    /**
     * AFTER_COMMIT waits until the publishing transaction commits, so an abandonment that rolls
     * back causes no clean-up. fallbackExecution still runs the handler when the event is
     * published outside any transaction.
     */
    @DataroomAsync
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT, fallbackExecution = true)
    public void cleanUpAbandonedFile(UploadAbandoned uploadAbandoned) {
        // The storage event is shared by all owning contexts, and only SECUROOMS uploads are
        // handled here.
        if (uploadAbandoned.owner() != OwningContext.SECUROOMS) {
            return;
        }

        cleanUpFileService.cleanUpFileIfPresent(FileId.from(uploadAbandoned.fileId()), errorFor(uploadAbandoned));
    }

    /**
     * The switch expression has no default branch, so a new reason constant fails to compile here
     * until it is mapped, e.g. EXPIRED yields FILE_WAS_NOT_UPLOADED_IN_A_TIMELY_MANNER.
     */
    private FileSharingErrorCode errorFor(UploadAbandoned uploadAbandoned) {
        return switch (uploadAbandoned.reason()) {
            case ABORTED -> FileSharingDomainErrorCode.UPLOAD_WAS_ABORTED;
            case EXPIRED -> FileSharingDomainErrorCode.FILE_WAS_NOT_UPLOADED_IN_A_TIMELY_MANNER;
        };
    }

}
