/*
 * Deletes one page of trash bin entries that have outlived the retention period and reports the
 * outcome as an Either. The period is resolved on every call and turned into a cut-off
 * DeletionDate, which selects the page. Each entry is then deleted through DeleteTrashBinEntry.
 */
package com.dravanix.dataroom.domain.trashbin.application;

import com.dravanix.dataroom.domain.deletionperiod.model.DeletionDate;
import com.dravanix.dataroom.domain.settings.shared.GetTrashBinRetentionPeriodService;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntries;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntry;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinError;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Log4j2
@AllArgsConstructor
@Component
public class DeleteExpiredTrashBinEntries {

    private final DeleteTrashBinEntry deleteTrashBinEntry;
    private final TrashBinEntries trashBinEntries;
    private final GetTrashBinRetentionPeriodService getTrashBinRetentionPeriodService;

    public Either<TrashBinError, List<TrashBinEntry>> delete(Pageable pageable) {
        var trashBinRetentionPeriod = getTrashBinRetentionPeriodService.getTrashBinRetentionPeriod();
        var deletionDate = DeletionDate.from(trashBinRetentionPeriod);
        var expiredEntries = trashBinEntries.findEntriesAffectedByPeriod(pageable, deletionDate);

        log.info("#{} trash bin entries found to delete which are older than {} days",
            expiredEntries.size(), trashBinRetentionPeriod.getDeletionPeriodInDays());

        // Every entry in the page is attempted even after a failure, because toList runs the whole
        // stream before any result is inspected.
        List<Either<TrashBinError, TrashBinEntry>> deleteResults = expiredEntries
                .stream()
                .map(entry -> deleteTrashBinEntry.deleteEntry(entry.getDeletionId()))
                .toList();

        log.info(
            "Deleted #{} trash bin entries that were older than {} days",
            deleteResults.stream().filter(Either::isRight).count(),
            trashBinRetentionPeriod.getDeletionPeriodInDays());

        // Only the first failure is returned. Successful deletions in the same page stay done, and
        // the log line above counts them.
        Optional<Either<TrashBinError, TrashBinEntry>> firstError = deleteResults.stream()
                .filter(Either::isLeft)
                .findFirst();
        if (firstError.isPresent()) {
            return Result.fail(firstError.get().getLeft());
        }
        // This is reached only when every result is a Right, so get cannot fail here. An empty
        // page yields an empty list.
        return Result.success(deleteResults.stream().map(Either::get).toList());
    }
}
