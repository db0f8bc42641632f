/*
 * Removes a dataroom's deletion period for a user. It loads the dataroom, checks
 * REMOVE_DELETION_PERIOD, asks the dataroom for a removal event and hands that event to
 * Datarooms.trigger to apply it.
 */
package com.dravanix.dataroom.domain.deletionperiod.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainError;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainErrorCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

public class RemoveDataroomDeletionPeriod extends DeletionPeriodBaseService {

    private final Datarooms datarooms;

    public RemoveDataroomDeletionPeriod(Datarooms datarooms, AuthorizeActions authorizeActions) {
        super(authorizeActions);
        this.datarooms = datarooms;
    }

    public Either<DeletionPeriodDomainError, Boolean> removeDeletionPeriod(
            DataroomId dataroomId,
            SecutransferUserId secutransferUserId
    ) {
        // The existence check runs before authorization, so an unknown dataroom yields
        // DATAROOM_NOT_FOUND even for a user who would be refused.
        var optionalDataroom = datarooms.findBy(dataroomId);
        if (optionalDataroom.isEmpty()) {
            return Result.fail(DeletionPeriodDomainError.from(DeletionPeriodDomainErrorCode.DATAROOM_NOT_FOUND));
        }

        var userIsAuthorized = checkIfUserIsAuthorizedForAction(
                dataroomId,
                DataroomActionName.REMOVE_DELETION_PERIOD,
                secutransferUserId,
                DeletionPeriodDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_REMOVE_DELETION_PERIOD
        );
        if (Result.hasFailed(userIsAuthorized)) {
            return Result.fail(userIsAuthorized.getLeft());
        }

        // The dataroom model can refuse the removal itself; that failure is passed on and nothing
        // is triggered.
        var event = optionalDataroom.get().removeDeletionPeriod(secutransferUserId);
        if (Result.hasFailed(event)) {
            return Result.fail(Result.getFailure(event));
        }

        var updatedDataroom = datarooms.trigger(Result.getSuccess(event));

        // Returns true when the dataroom returned by trigger has no deletion period left, and
        // false if one is still present.
        return Result.success(updatedDataroom.getPossibleDeletionPeriod().isEmpty());
    }
}
