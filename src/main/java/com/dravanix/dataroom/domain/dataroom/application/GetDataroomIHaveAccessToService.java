/*
 * Returns a dataroom to a user only if an assigned-access-role entry exists for that user in it.
 * The raw id string is parsed first, then the user's roles for that dataroom are looked up, and
 * only then is the dataroom itself loaded. Each step that fails ends the call with its own error
 * code, so the caller can tell a bad id, missing access and a missing dataroom apart.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDomainError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDomainErrorCode;
import com.dravanix.dataroom.domain.dataroom.model.DataroomError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationErrorCode;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class GetDataroomIHaveAccessToService {

    private final Datarooms datarooms;
    private final AssignedAccessRoles assignedAccessRoles;

    /**
     * If the given user has access to a dataroom, return it
     *
     * @param dataroomId The id of the dataroom you want to get.
     * @return The dataroom, or an error
     */
    public Either<DataroomError, Dataroom> getDataroomIHaveAccessTo(SecutransferUserId secutransferUserId, String dataroomId) {
        Either<ArgumentRelatedValidationErrors, DataroomId> wrappedDataroomId = DataroomId.from(dataroomId);
        if (Result.hasFailed(wrappedDataroomId))
            return Result.fail(DataroomValidationError.from(DataroomValidationErrorCode.DATAROOM_ID_IS_NOT_VALID, Result.getFailure(wrappedDataroomId)));

        DataroomId successDataroomId = Result.getSuccess(wrappedDataroomId);
        // Access is checked before existence, so an id with no roles for this user yields
        // USER_HAS_NO_ACCESS_TO_DATAROOM even when no such dataroom exists; a user without roles
        // cannot tell a missing dataroom from one they cannot see.
        Optional<AssignedAccessRolesForUserInDataroom> assignedAccessRolesForUserInDataroom = assignedAccessRoles.findForSecutransferUserForDataroom(successDataroomId, secutransferUserId);
        if (assignedAccessRolesForUserInDataroom.isEmpty())
            return Result.fail(DataroomDomainError.from(DataroomDomainErrorCode.USER_HAS_NO_ACCESS_TO_DATAROOM));

        // Reached only when roles exist, so DATAROOM_DOES_NOT_EXIST here means roles are recorded
        // for an id that the Datarooms lookup did not find.
        Optional<Dataroom> optionalDataroom = datarooms.findBy(successDataroomId);
        if (optionalDataroom.isEmpty())
            return Result.fail(DataroomDomainError.from(DataroomDomainErrorCode.DATAROOM_DOES_NOT_EXIST));

        return Result.success(optionalDataroom.get());
    }

}
