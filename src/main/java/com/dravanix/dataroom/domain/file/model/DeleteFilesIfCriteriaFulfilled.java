/*
 * Deletes batches of files through DeleteFiles. The batch is either one page of files intended for
 * sharing that are older than a cutoff and never reached SHARED or ACCESSIBLE (soft-deleted ones are
 * left to the trash bin), or an explicit list of ids. Both methods return the files as they were found, not the results of the deletion.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.domain.commons.model.FileId;

import io.vavr.control.Either;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;

import static com.dravanix.domain.commons.model.Result.success;

@RequiredArgsConstructor
@Log4j2
public class DeleteFilesIfCriteriaFulfilled {

    private final Files files;
    private final DeleteFiles deleteFiles;

    public Either<FileDomainError, List<File>> deleteFilesOlderThanGivenHoursAndNotInStatusSharedOrAccessible(
            final Pageable pageable,
            final long filesIntendedForSharingOlderThanThreshold) {
        // The cutoff is now minus the given number of hours; with a threshold of 24 at noon, it is
        // noon of the previous day. Only the page chosen by pageable is fetched and deleted per
        // call.
        List<File> foundFiles = files.findPageFilesIntendedForSharingOlderThanAndNotInStates(
                Instant.now().minus(filesIntendedForSharingOlderThanThreshold, ChronoUnit.HOURS),
                Set.of(FileState.SHARED, FileState.ACCESSIBLE, FileState.DELETED),
                pageable);
        log.info("Found #{} files to delete that are older than {} hours and not in status SHARED or ACCESSIBLE",
                foundFiles.size(),
                filesIntendedForSharingOlderThanThreshold);

        // The deletion results are discarded; the list as found is returned, so its entries show
        // the state before deletion.
        deleteFiles.delete(foundFiles);
        log.info("Deleted #{} files that were older than {} hours and not in status SHARED or ACCESSIBLE",
                foundFiles.size(),
                filesIntendedForSharingOlderThanThreshold);
        return success(foundFiles);
    }

    public Either<FileDomainError, List<File>> deleteFilesByFileIds(final List<FileId> fileIdsToDelete) {
        // This logs the number of requested ids, while the second log counts only the files
        // findByIdList actually returned.
        log.info("Found #{} files to delete", fileIdsToDelete.size());

        final List<File> foundFiles = files.findByIdList(fileIdsToDelete);

        deleteFiles.delete(foundFiles);
        log.info("Deleted #{} files", foundFiles.size());
        return success(foundFiles);
    }

}
