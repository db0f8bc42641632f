/*
 * Soft-deletes a dataroom on behalf of a user actor. The aggregate decides through softDelete
 * whether a DataroomSoftDeleted event can be produced, and only that event is passed to
 * Datarooms.trigger.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class SoftDeleteDataroom {


    private final Datarooms datarooms;


    public Either<DataroomError, Dataroom> softDeleteDataroom(DataroomId dataroomId, UserActor userActor){
        Optional<Dataroom> dataroomOptional = datarooms.findBy(dataroomId);
        if(dataroomOptional.isEmpty()){
            return Result.fail(DataroomDomainError.from(DataroomDomainErrorCode.DATAROOM_DOES_NOT_EXIST));
        }

        Optional<DataroomSoftDeleted> dataroomDeletedOptional = dataroomOptional.get().softDelete(userActor);

        // An empty Optional means the aggregate refused the soft delete; the refusal is reported
        // as CANNOT_SOFT_DELETE_DATAROOM with no further detail.
        if(dataroomDeletedOptional.isEmpty()){
            return Result.fail(DataroomDomainError.from(DataroomDomainErrorCode.CANNOT_SOFT_DELETE_DATAROOM));
        }

        return Result.success(datarooms.trigger(dataroomDeletedOptional.get()));
    }

}
