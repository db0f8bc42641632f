/*
 * Creates a dataroom for the authenticated user. It checks the requested name, generates fresh ids
 * and hands everything to the CreateDataroom port. Name failures come back as a Left instead of
 * being thrown.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleId;
import com.dravanix.dataroom.domain.dataroom.model.CreateDataroom;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationErrorCode;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Log4j2
@RequiredArgsConstructor
@Service
public class CreateDataroomService {

    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    private final CreateDataroom createDataroom;

    public Either<DataroomError, Dataroom> createDataroom(String name, boolean encrypted) {

        // Runs first, so a missing login throws before any name validation takes place.
        SecutransferUser currentlyAuthenticatedUser = findCurrentlyAuthenticatedService.findCurrentlyAuthenticatedOrThrowException();

        Either<ArgumentRelatedValidationErrors, FileSystemCompatibleName> maybeName = FileSystemCompatibleName.from(name);

        // An invalid name returns DATAROOM_NAME_IS_NOT_VALID wrapping the validation errors, and
        // nothing is created.
        if (Result.hasFailed(maybeName))
            return Result.fail(DataroomValidationError.from(DataroomValidationErrorCode.DATAROOM_NAME_IS_NOT_VALID, Result.getFailure(maybeName)));

        // Both ids are fresh random UUIDs, so retrying the same request creates a separate
        // dataroom with a new access role.
        DataroomId id = DataroomId.from(UUID.randomUUID());
        AssignedAccessRoleId accessRoleToBeIssued = AssignedAccessRoleId.from(UUID.randomUUID());

        // The creator becomes the owner of the issued role. The trailing Optional.empty() leaves
        // the optional input unset, and the port's result is returned unchanged.
        return createDataroom.create(UniformPreciseTime.now(), id, accessRoleToBeIssued, Result.getSuccess(maybeName), currentlyAuthenticatedUser.getId(), encrypted, Optional.empty());

    }

}
