/*
 * Computes when a file becomes due for deletion: the dataroom's relevant deletion period added to
 * the moment the file was made accessible. Failures come back as a DeletionPeriodError in the
 * Either instead of as exceptions.
 */
package com.dravanix.dataroom.domain.deletionperiod.model;

import static com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainError.from;
import static com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainErrorCode.CAN_NOT_CALCULATE_DELETION_DATE_FOR_A_FILE_NOT_FULLY_UPLOADED_YET;
import static com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainErrorCode.DATAROOM_HAS_NO_DELETION_PERIOD_SET;
import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.success;

import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.file.model.AccessibleFile;
import com.dravanix.dataroom.domain.file.model.File;

import io.vavr.control.Either;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class CalculateDeletionDateForFile {
	public Either<DeletionPeriodError, DeletionDate> calculateDeletionDateForFile(Dataroom dataroom, File file) {
		var deletionPeriod = dataroom.getRelevantDeletionPeriod();
		// This check runs first, so a dataroom without a period reports that error even when the
		// file is not yet accessible.
		if (deletionPeriod.isEmpty()) {
			return fail(from(DATAROOM_HAS_NO_DELETION_PERIOD_SET));
		}

		// Only an AccessibleFile carries a made-accessible time. For example, a 30-day period and
		// a file made accessible at noon give noon 30 days later.
		if (file instanceof AccessibleFile accessibleFile) {
			var fileInSystemSince = accessibleFile.getMadeAccessibleAt();
			return success(DeletionDate.from(deletionPeriod.get(), fileInSystemSince));
		} else {
			return fail(from(CAN_NOT_CALCULATE_DELETION_DATE_FOR_A_FILE_NOT_FULLY_UPLOADED_YET));
		}

	}
}
