/*
 * Checks whether a trash bin entry may be restored and returns the first reason that blocks it, or
 * an empty Optional when none applies. The checks run in a fixed order. An entry that is already
 * restoring fails first. Next comes a non-dataroom entity whose dataroom is unknown or
 * unavailable. Last comes an entry whose deletion has not finished according to GetDeletionStatus.
 */
package com.dravanix.dataroom.domain.trashbin.application;

import com.dravanix.dataroom.domain.dataroom.application.GetAvailableDataroomService;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntry;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinError;
import com.dravanix.dataroom.domain.trashbin.model.deletedEntity.DeletedEntity;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Log4j2
@AllArgsConstructor
@Service
public class CanEntryBeRestored {

    private final GetAvailableDataroomService getAvailableDataroomService;
    private final GetDeletionStatus getDeletionStatus;

    private boolean isDataroomAvailable(DataroomId dataroomId) {
        return getAvailableDataroomService.isDataroomAvailable(dataroomId);
    }

    public Optional<TrashBinError> validateEntryCanBeRestored(TrashBinEntry trashBinEntry) {
        DeletedEntity deletedEntity = trashBinEntry.getDeletedEntity();
        if (trashBinEntry.isRestoring()) {
            log.warn(
                    "Cannot restore deleted entity with id {} because a restore is already in progress",
                    deletedEntity.deletedEntityId());
            return Optional.of(TrashBinError.RESTORE_ALREADY_IN_PROGRESS);
        }

        // A deleted dataroom needs no enclosing dataroom. Any other entity can be restored only
        // into an available dataroom, and a missing dataroom id counts as unavailable.
        if (!deletedEntity.isDataroom()) {
            Optional<DataroomId> dataroomId = deletedEntity.getDataroom();
            if (dataroomId.isEmpty() || !isDataroomAvailable(dataroomId.get())) {
                log.warn(
                        "Cannot restore deleted entity with id {} because dataroom is not available",
                        deletedEntity.deletedEntityId());
                return Optional.of(TrashBinError.DATAROOM_NOT_AVAILABLE);
            }
        }

        // This looks the entry up again by deletion id, so an entry that is no longer stored is
        // also reported as not yet completed.
        if (!getDeletionStatus.isDeletionFinished(trashBinEntry.getDeletionId())) {
            log.warn(
                    "Cannot restore deleted entity with id {} because deletion is not yet completed",
                    deletedEntity.deletedEntityId());
            return Optional.of(TrashBinError.DELETION_NOT_YET_COMPLETED);
        }

        return Optional.empty();
    }
}
