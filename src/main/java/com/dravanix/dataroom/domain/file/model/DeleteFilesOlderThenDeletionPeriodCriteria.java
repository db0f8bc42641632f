/*
 * Applies a dataroom's deletion period. It derives a DeletionDate from the period and fetches one
 * page of files affected by it, excluding their versions. It then soft-deletes them, attributed to
 * a system actor rather than a user. The list fetched is returned, not the soft-delete results.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.actor.SystemActor;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionDate;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriod;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;

import io.vavr.control.Either;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;

import static com.dravanix.domain.commons.model.Result.success;

@RequiredArgsConstructor
@Log4j2
public class DeleteFilesOlderThenDeletionPeriodCriteria {

    private final Files files;
    private final SoftDeleteFiles softDeleteFiles;

    public Either<FileDomainError, List<File>> deleteFilesOlderThanDeletionPeriod(final DataroomId dataroomId,
                                                                                  final DeletionPeriod deletionPeriod,
                                                                                  final Pageable pageable) {
        // The date is derived from the period alone; the page then covers files in the given
        // dataroom that fall before it.
        final DeletionDate date = DeletionDate.from(deletionPeriod);
        final List<File> filesToDelete = files.findFilesAffectedByDeletionPeriodExcludingTheirVersions(dataroomId, date, pageable);
        log.info("Inside dataroom with id: {}; Found #{} files to delete that are older than {}",
                dataroomId,
                filesToDelete.size(),
                date);
        // A SystemActor is passed because no user triggers this deletion. SoftDeleteFiles may
        // return fewer entries than it receives, which is why the second log counts
        // softDeletedFiles.
        final List<File> softDeletedFiles = softDeleteFiles.softDelete(filesToDelete, new SystemActor());
        log.info("Inside dataroom with id: {}; Deleted #{} files that were older than {}",
                dataroomId,
                softDeletedFiles.size(),
                date);
        // Returns filesToDelete, not softDeletedFiles, so callers see every file found on the page
        // even if fewer were soft-deleted.
        return success(filesToDelete);
    }

}
