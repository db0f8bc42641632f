/*
 * Shared authorization check for the deletion-period services. It asks AuthorizeActions whether a
 * user may perform a dataroom action on the dataroom itself and turns any refusal into a
 * DeletionPeriodDomainError.
 */
package com.dravanix.dataroom.domain.deletionperiod.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainError;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainErrorCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
abstract class DeletionPeriodBaseService {
    protected final AuthorizeActions authorizeActions;

    protected Either<DeletionPeriodDomainError, Void> checkIfUserIsAuthorizedForAction(
            DataroomId dataroomId,
            DataroomActionName actionName,
            SecutransferUserId currentlyAuthenticatedUserId,
            DeletionPeriodDomainErrorCode errorCode
    ) {
        var errors = authorizeActions.authorizeActions(dataroomId, currentlyAuthenticatedUserId,
                DataroomAction.of(actionName, dataroomId));
        if (errors.isEmpty()) {
            // Success carries null, the only Void value; callers only test whether the check
            // failed.
            return Result.success(null);
        }

        // USER_HAS_NO_ACCESS always maps to USER_HAS_NO_ACCESS_TO_DATAROOM, whatever the caller
        // passed. Any other refusal maps to the caller's errorCode, such as
        // USER_IS_NOT_AUTHORIZED_TO_REMOVE_DELETION_PERIOD.
        var errorCodeToReturn = errors.get() == AuthorizationErrorCode.USER_HAS_NO_ACCESS
                ? DeletionPeriodDomainErrorCode.USER_HAS_NO_ACCESS_TO_DATAROOM
                : errorCode;

        return Result.fail(DeletionPeriodDomainError.from(errorCodeToReturn));
    }
}
