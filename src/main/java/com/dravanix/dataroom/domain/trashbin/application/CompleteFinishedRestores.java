/*
 * Processes one page of entries that are being restored. Entries whose restore has finished are
 * removed from the trash bin; the rest are logged and left for a later pass. The page is returned
 * unchanged so the caller can use its cursor to fetch the next one.
 */
package com.dravanix.dataroom.domain.trashbin.application;

import com.dravanix.dataroom.domain.dataroomcontent.model.IsRestoreFinished;
import com.dravanix.dataroom.domain.trashbin.model.RestoringEntries;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntries;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntry;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Component;

@Log4j2
@Component
@AllArgsConstructor
public class CompleteFinishedRestores {
    private final TrashBinEntries trashBinEntries;
    private final IsRestoreFinished isRestoreFinished;

    public RestoringEntries complete(long cursor, int pageSize) {
        final RestoringEntries currentRestoringEntries = trashBinEntries.findRestoringAfter(cursor, pageSize);
        for (TrashBinEntry entry : currentRestoringEntries.entries()) {

            // Deleting the entry by deletion id closes the finished restore. An unfinished entry
            // stays in the restoring state untouched.
            if (isRestoreFinished.isRestoreFinished(entry.getDeletionId())) {
                trashBinEntries.deleteByDeletionId(entry.getDeletionId());
            } else {
                logUnfinishedRestore(entry);
            }
        }
        return currentRestoringEntries;
    }

    private static void logUnfinishedRestore(TrashBinEntry entry) {
        log.warn(
                "TRASH_BIN_RESTORE_UNFINISHED deletionId={} entityType={}",
                entry.getDeletionId().getId(),
                entry.getDeletedEntity().type());
    }
}
