/*
 * Checks whether a dataroom counts as orphaned. It fails with DATAROOM_DOES_NOT_EXIST when the id
 * is unknown and with DATAROOM_NOT_ORPHANED when any access role is still assigned to it.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.PageRequest;

@RequiredArgsConstructor
public class DeleteDataroomIfOrphaned {

    private final Datarooms datarooms;
    private final AssignedAccessRoles assignedAccessRoles;

    public Either<DataroomError, Dataroom> deleteDataroomIfOrphaned(DataroomId dataroomId){
        Optional<Dataroom> dataroomOptional = datarooms.findBy(dataroomId);
        if(dataroomOptional.isEmpty()){
            return Result.fail(DataroomDomainError.from(DataroomDomainErrorCode.DATAROOM_DOES_NOT_EXIST));
        }
        Dataroom dataroom = dataroomOptional.get();
        // A page of size 1 is enough: a single assigned access role shows that the dataroom is not
        // orphaned, so no full count or listing is needed.
        if(!this.assignedAccessRoles.findPageForDataroom(dataroom.getId(), PageRequest.ofSize(1)).isEmpty()){
            return Result.fail(DataroomDomainError.from(DataroomDomainErrorCode.DATAROOM_NOT_ORPHANED));
        }

        throw new UnsupportedOperationException("This routine is currently deactivated since it leads to data loss in rare cases.");
    }

}
