/*
 * Leaves a dataroom as the currently authenticated user: it wraps the UUID as a DataroomId,
 * resolves the user and delegates to LeaveDataroom.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.dataroom.domain.dataroom.model.DataroomError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class LeaveDataroomService {

    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    private final LeaveDataroom leaveDataroom;

    public Either<DataroomError, Boolean> leaveDataroom(UUID dataroomUuid) {
        DataroomId dataroomId = DataroomId.from(dataroomUuid);
        // Throws rather than returning an Either when no user is authenticated, so that case never
        // reaches the error channel.
        SecutransferUser userWhoWantsToLeave = findCurrentlyAuthenticatedService.findCurrentlyAuthenticatedOrThrowException();
        return leaveDataroom.leave(dataroomId, userWhoWantsToLeave);
    }

}
