/*
 * Counts the files in a dataroom that a given deletion period would affect, after checking that
 * the user may create deletion periods in that dataroom.
 */
package com.dravanix.dataroom.domain.deletionperiod.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionDate;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriod;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainError;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainErrorCode;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

public class FetchNumberOfFilesAffectedByDeletionPeriod extends DeletionPeriodBaseService {

    private final Files files;

    public FetchNumberOfFilesAffectedByDeletionPeriod(Files files, AuthorizeActions authorizeActions) {
        super(authorizeActions);
        this.files = files;
    }

    public Either<DeletionPeriodDomainError, Long> numberOfFilesDirectlyAffectedByDeletionPeriod(
            DataroomId dataroomId,
            DeletionPeriod deletionPeriod,
            SecutransferUserId secutransferUserId
    ) {
        // Counting is gated by the CREATE_DELETION_PERIOD permission, not a separate one. A
        // refused user gets USER_IS_NOT_AUTHORIZED_TO_CREATE_DELETION_PERIOD, or
        // USER_HAS_NO_ACCESS_TO_DATAROOM when they have no dataroom access at all.
        var result = checkIfUserIsAuthorizedForAction(
                dataroomId,
                DataroomActionName.CREATE_DELETION_PERIOD,
                secutransferUserId,
                DeletionPeriodDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_CREATE_DELETION_PERIOD
        );
        if (Result.hasFailed(result)) {
            // The failure is unwrapped and wrapped again because the check's success type is Void
            // while this method returns Long.
            return Result.fail(Result.getFailure(result));
        }

        // The period is first turned into a date, and the count is taken against that date.
        var deletionDate = DeletionDate.from(deletionPeriod);

        return Result.success(files.countFilesAffectedByDeletionPeriodExcludingTheirVersions(dataroomId, deletionDate));
    }

}
