/*
 * Deletes datarooms in two ways: a soft delete for ordinary users, gated by a per-dataroom DELETE
 * authorization check, and a hard delete gated only by a sysadmin check. Both return a vavr Either
 * whose left side is a DataroomError, so an invalid id or missing rights comes back as a value
 * rather than an exception. The soft path parses the raw id string first, then asks
 * AuthorizeActions, and only then hands off to SoftDeleteDataroom. The hard path takes an already
 * typed id and goes straight to HardDeleteDataroom after the admin check.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDomainError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDomainErrorCode;
import com.dravanix.dataroom.domain.dataroom.model.DataroomError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationErrorCode;
import com.dravanix.dataroom.domain.dataroom.model.HardDeleteDataroom;
import com.dravanix.dataroom.domain.dataroom.model.SoftDeleteDataroom;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.user.application.IsSysAdminService;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DeleteDataroomService {

    private final HardDeleteDataroom hardDeleteDataroom;
    private final SoftDeleteDataroom softDeleteDataroom;
    private final IsSysAdminService isSysAdminService;
    private final AuthorizeActions authorizeActions;

    public Either<DataroomError, Dataroom> softDeleteDataroomIfAuthorized(String dataroomId, UserActor userActor) {
        Either<ArgumentRelatedValidationErrors, DataroomId> wrappedDataroomId = DataroomId.from(dataroomId);
        // An unparseable id stops here, before any authorization lookup or deletion, and the parse
        // errors are carried inside the validation error.
        if (Result.hasFailed(wrappedDataroomId)) {
            return Result.fail(DataroomValidationError.from(DataroomValidationErrorCode.DATAROOM_ID_IS_NOT_VALID,
                    Result.getFailure(wrappedDataroomId)));
        }
        // Authorization runs before the soft delete, so a refused user never reaches
        // SoftDeleteDataroom; an empty Optional means the DELETE action was allowed.
        Optional<DataroomDomainError> accessError = checkAccess(wrappedDataroomId.get(), userActor.userId());
        if (accessError.isPresent()) {
            return Result.fail(accessError.get());
        }
        return softDeleteDataroom.softDeleteDataroom(wrappedDataroomId.get(), userActor);
    }

    public Either<DataroomError, Dataroom> hardDeleteDataroomIfSysAdmin(DataroomId dataroomId, SecutransferUserId userId) {
        // No per-dataroom access check is made on this path, so sysadmin status alone permits the
        // hard delete; a non-admin gets a validation error rather than a domain error.
        if (!isSysAdminService.isSysAdmin(userId)) {
            return Result.fail(DataroomValidationError.from(DataroomValidationErrorCode.USER_IS_NOT_ADMIN, DefaultArgumentNameCode.USER, ValidationErrorCode.IS_NOT_AUTHORIZED));
        }
        return hardDeleteDataroom.deleteDataroom(dataroomId);
    }

    /**
     * Maps an authorization failure to a dataroom error: USER_HAS_NO_ACCESS becomes
     * USER_HAS_NO_ACCESS_TO_DATAROOM, and every other authorization error code becomes
     * USER_IS_NOT_AUTHORIZED_TO_DELETE_DATAROOM.
     */
    private Optional<DataroomDomainError> checkAccess(DataroomId dataroomId, SecutransferUserId userId) {
        return authorizeActions.authorizeActions(
                dataroomId,
                userId,
                DataroomAction.of(DataroomActionName.DELETE, dataroomId)
        ).map(
                authorizationErrorCode -> {
                    DataroomDomainErrorCode errorCode = authorizationErrorCode == AuthorizationErrorCode.USER_HAS_NO_ACCESS
                            ? DataroomDomainErrorCode.USER_HAS_NO_ACCESS_TO_DATAROOM
                            : DataroomDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_DELETE_DATAROOM;
                    return DataroomDomainError.from(errorCode);
                }
        );
    }

}
