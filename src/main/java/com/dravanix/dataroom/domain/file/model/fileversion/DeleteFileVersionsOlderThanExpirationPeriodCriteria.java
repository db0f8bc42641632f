/*
 * Deletes one page of file versions older than the file-version deletion period. It turns the
 * period into a cutoff date and asks Files for the versions that fall past it within the given
 * page. It then hands that list to DeleteFiles and returns the same list.
 */
package com.dravanix.dataroom.domain.file.model.fileversion;

import com.dravanix.dataroom.domain.deletionperiod.model.DeletionDate;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriod;
import com.dravanix.dataroom.domain.file.model.DeleteFiles;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;

@RequiredArgsConstructor
@Log4j2
public class DeleteFileVersionsOlderThanExpirationPeriodCriteria {

	private final DeleteFiles deleteFiles;

	private final Files files;

	public Either<FileDomainError, List<File>> deleteFileVersionsOlderThanExpirationPeriod(Pageable pageable) {
		DeletionPeriod deletionPeriod = DeletionPeriod.deletionPeriodForFileVersions();
		// The cutoff date is derived from the period, so changing the period moves which versions
		// qualify.
		DeletionDate deletionDate = DeletionDate.from(deletionPeriod);

		// Only the requested page is fetched and deleted, so one call never covers more than the
		// page size.
		List<File> fileVersionsToDelete = files.findFileVersionsAffectedByPeriod(pageable, deletionDate);
		log.info("#{} file versions found to delete which are older than {} days", fileVersionsToDelete.size(), deletionPeriod.getDeletionPeriodInDays());
		deleteFiles.delete(fileVersionsToDelete);
		log.info("Deleted #{} files that were older than {} days", fileVersionsToDelete.size(), deletionPeriod.getDeletionPeriodInDays());

		// The Left side is never produced here; the result is always a success, holding an empty
		// list when nothing matched.
		return Result.success(fileVersionsToDelete);
	}
}
