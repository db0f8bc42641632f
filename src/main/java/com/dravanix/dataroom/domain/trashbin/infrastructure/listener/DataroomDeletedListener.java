/*
 * Removes every trash-bin entry that belonged to a dataroom once that dataroom's deletion event
 * arrives, in a handler marked DataroomAsync. It lists the dataroom's entries through
 * TrashBinService and deletes them one at a time as orphaned entries, logging the count before it
 * starts and a notice when it is done.
 */
package com.dravanix.dataroom.domain.trashbin.infrastructure.listener;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDeleted;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.trashbin.application.TrashBinService;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntry;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinError;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
@Log4j2
public class DataroomDeletedListener {

    private final TrashBinService trashBinService;

    @DataroomAsync
    @EventListener
    public void listen(DataroomDeleted dataroomDeleted) {
        // The event carries a raw id, so it is wrapped into a DataroomId before the trash bin is
        // queried.
        DataroomId dataroomId = DataroomId.from(dataroomDeleted.getDataroomId());
        List<TrashBinEntry> trashBinEntries = trashBinService.listAllInDataroom(dataroomId);
        log.info("Deleting {} orphaned trash bin entries from deleted dataroom with id {}", trashBinEntries.size(),
                dataroomId.getId());
        trashBinEntries.forEach(entry -> {
            // A failed deletion is only logged and the loop moves on, so one bad entry never stops
            // the rest. The closing info log is written even when some entries failed or the list
            // was empty.
            Either<TrashBinError, ?> deleteResult = trashBinService.deleteOrphanedEntry(entry);
            if (Result.hasFailed(deleteResult)) {
                log.error("Failed to delete trash bin entry with deletion id {}: {}", entry.getDeletionId().getId(),
                        deleteResult.getLeft().getError());
            }
        });
        log.info("Finished deleting orphaned trash bin entries for dataroom with id {}.", dataroomId.getId());
    }
}
