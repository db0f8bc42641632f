/*
 * Hard-deletes a soft-deleted item's trash-bin entry while the trash bin is turned off, but only
 * after GetDeletionStatus reports the whole deletion as finished. It is called once per
 * soft-delete event, so a call for an unfinished deletion just returns, and a later call with the
 * same deletion id does the work.
 */
package com.dravanix.dataroom.domain.trashbin.infrastructure.listener;

import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.trashbin.application.DeleteTrashBinEntry;
import com.dravanix.dataroom.domain.trashbin.application.GetDeletionStatus;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinError;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Log4j2
public class DisabledTrashBinCleanupService {

    private final DeleteTrashBinEntry deleteTrashBinEntry;
    private final GetDeletionStatus getDeletionStatus;

    public void cleanupIfReady(DeletionId deletionId) {
        boolean deletionFinished = getDeletionStatus.isDeletionFinished(deletionId);
        log.debug("Soft-deleted entity with deletion id {} can be deleted: {}", deletionId.getId(),
                deletionFinished);
        if (!deletionFinished) {
            return;
        }
        // The result is only logged. Failures are not rethrown, so the caller cannot tell whether
        // the entry was removed.
        Either<TrashBinError, ?> deleteResult = deleteTrashBinEntry.deleteEntry(deletionId);
        if (deleteResult.isRight()) {
            log.info("Deleted soft-deleted entity with deletion id {} as trash bin is disabled.", deletionId.getId());
        } else {
            log.error("Failed to delete soft-deleted entity with deletion id {}: {}", deletionId.getId(),
                    deleteResult.getLeft().getError());
        }
    }
}
