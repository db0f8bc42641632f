/*
 * Tells whether the deletion behind a deletion id has finished. It finds the trash bin entry and
 * asks DeletedEntityStateChecker whether the deleted entity is gone. Both outcomes are logged,
 * with unfinished deletions at warn level.
 */
package com.dravanix.dataroom.domain.trashbin.application;

import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroomcontent.application.DeletedEntityStateChecker;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntries;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntry;
import com.dravanix.dataroom.domain.trashbin.model.deletedEntity.DeletedEntity;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Log4j2
@AllArgsConstructor
@Service
public class GetDeletionStatus {

    private final TrashBinEntries trashBinEntries;
    private final DeletedEntityStateChecker deletedEntityStateChecker;

    public boolean isDeletionFinished(DeletionId deletionId) {
        Optional<TrashBinEntry> trashBinEntry = trashBinEntries.findByDeletionId(deletionId);
        // An unknown deletion id counts as not finished, so callers treat it like a deletion that
        // is still in progress.
        if (trashBinEntry.isEmpty()) {
            log.warn("DeletionId {} not found in trash bin", deletionId);
            return false;
        }

        DeletedEntity deletedEntity = trashBinEntry.get().getDeletedEntity();
        boolean isEntityDeleted = deletedEntityStateChecker.isEntityDeleted(deletedEntity);
        if (!isEntityDeleted) {
            log.warn("DeletionId {} is not finished yet", deletionId);
        } else {
            log.debug("DeletionId {} is finished", deletionId);
        }
        return isEntityDeleted;
    }
}
