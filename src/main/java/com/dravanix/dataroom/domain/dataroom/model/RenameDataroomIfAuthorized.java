/*
 * Renames a dataroom after checking that the acting user may do so. The flow is load, authorize,
 * ask the aggregate for a DataroomRenamed event, then apply it through Datarooms.trigger. Each
 * step stops with a Left on failure, so trigger only runs once every check has passed.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RenameDataroomIfAuthorized {

    private final Datarooms datarooms;

    private final AuthorizeActions authorizeActions;

    /**
     * Maps the authorization result onto dataroom error codes. Empty means authorized.
     * USER_HAS_NO_ACCESS becomes USER_HAS_NO_ACCESS_TO_DATAROOM, and every other authorization
     * code becomes USER_IS_NOT_AUTHORIZED_TO_RENAME_DATAROOM.
     */
    Optional<DataroomDomainErrorCode> isAuthorized(DataroomId dataroomId, SecutransferUserId userId){
        return authorizeActions.authorizeActions(dataroomId, userId, DataroomAction.of(DataroomActionName.RENAME, dataroomId)).map(errorCode -> {
            if(errorCode == AuthorizationErrorCode.USER_HAS_NO_ACCESS){
                return DataroomDomainErrorCode.USER_HAS_NO_ACCESS_TO_DATAROOM;
            }else{
                return DataroomDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_RENAME_DATAROOM;
            }
        });
    }

    public Either<DataroomError, Dataroom> renameDataroomIfAuthorized(FileSystemCompatibleName newName, DataroomId dataroomId, SecutransferUserId userid){
        // Existence is checked before authorization, so an unknown id reports
        // DATAROOM_DOES_NOT_EXIST even to a user who would have no access.
        Optional<Dataroom> dataroomOptional = datarooms.findBy(dataroomId);
        if(dataroomOptional.isEmpty()){
            return Result.fail(DataroomDomainError.from(DataroomDomainErrorCode.DATAROOM_DOES_NOT_EXIST));
        }
        Optional<DataroomDomainErrorCode> authorizationError = isAuthorized(dataroomId, userid);
        if(OptionalError.hasFailed(authorizationError)){
            return Result.fail(DataroomDomainError.from(OptionalError.getFailure(authorizationError)));
        }
        // The new name is validated by the aggregate, and its DataroomError is passed up
        // unchanged as the Left.
        Either<DataroomError, DataroomRenamed> renameResult = dataroomOptional.get().rename(newName);
        if(Result.hasFailed(renameResult)){
            return Result.fail(Result.getFailure(renameResult));
        }else{
            return Result.success(datarooms.trigger(Result.getSuccess(renameResult)));
        }
    }

}
