/*
 * Deletes a dataroom by loading the aggregate, asking it for its deletion event through delete,
 * and handing that event to Datarooms.trigger, which returns the resulting dataroom. An unknown id
 * yields DATAROOM_DOES_NOT_EXIST instead.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class HardDeleteDataroom {

    private final Datarooms datarooms;

    public Either<DataroomError, Dataroom> deleteDataroom(DataroomId dataroomId){
        Optional<Dataroom> dataroomOptional = datarooms.findBy(dataroomId);
        if(dataroomOptional.isEmpty()){
            return Result.fail(DataroomDomainError.from(DataroomDomainErrorCode.DATAROOM_DOES_NOT_EXIST));
        }
        return Result.success(datarooms.trigger(dataroomOptional.get().delete()));
    }

}
