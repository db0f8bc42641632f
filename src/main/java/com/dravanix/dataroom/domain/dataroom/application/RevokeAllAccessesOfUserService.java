/*
 * Turns string identifiers from the caller into a DataroomId plus either a SecutransferUserId or a
 * SecutransferUserEmail. It then delegates revoking all of that user's assigned or pending
 * accesses in the dataroom to RevokeAllAccessesOfUser. The dataroom id is always validated before
 * the user id or email. Each parse failure is wrapped in a DataroomValidationError whose code
 * names the bad input, and initiatingUserId is passed through as given.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.dataroom.domain.assignedaccessrole.application.RevokeAllAccessesOfUser;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;
import com.dravanix.dataroom.domain.dataroom.model.DataroomError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationErrorCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Set;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RevokeAllAccessesOfUserService {

  private final RevokeAllAccessesOfUser revokeAllAccessesOfUser;

  /**
   * For example, a valid dataroom id with a malformed userId returns USER_ID_IS_NOT_VALID,
   * carrying the parse failure, and the delegate is never called.
   */
  public Either<DataroomError, Set<AssignedAccessRole>> revokeAllAssignedAccessesOfUser(
          String dataroomId,
          String userId,
          SecutransferUserId initiatingUserId) {

    var dataroomIdResult = validateDataroomId(dataroomId);

    if (Result.hasFailed(dataroomIdResult)) {
      return Result.fail(Result.getFailure(dataroomIdResult));
    }

    var userIdResult = SecutransferUserId.from(userId);

    if (Result.hasFailed(userIdResult)) {
      return Result.fail(DataroomValidationError.from(DataroomValidationErrorCode.USER_ID_IS_NOT_VALID, Result.getFailure(userIdResult)));
    }

    return revokeAllAccessesOfUser.revokeAllAssignedAccessesOfUser(Result.getSuccess(userIdResult), initiatingUserId, Result.getSuccess(dataroomIdResult));
  }

  /**
   * This variant identifies the user by email; a malformed email yields
   * EMAIL_ADDRESS_IS_NOT_VALID.
   */
  public Either<DataroomError, Set<PendingAssignedAccessRole>> revokeAllPendingAccessesOfUser(
          String dataroomId,
          String userEmail,
          SecutransferUserId initiatingUserId) {

    var dataroomIdResult = validateDataroomId(dataroomId);

    if (Result.hasFailed(dataroomIdResult)) {
      return Result.fail(Result.getFailure(dataroomIdResult));
    }

    var userEmailResult = SecutransferUserEmail.from(userEmail);

    if (Result.hasFailed(userEmailResult)) {
      return Result.fail(DataroomValidationError.from(DataroomValidationErrorCode.EMAIL_ADDRESS_IS_NOT_VALID, Result.getFailure(userEmailResult)));
    }

    return revokeAllAccessesOfUser.revokeAllPendingAccessesOfUser(Result.getSuccess(userEmailResult), initiatingUserId, Result.getSuccess(dataroomIdResult));
  }

  /**
   * Rewraps a failed parse under DATAROOM_ID_IS_NOT_VALID. On success, it rebuilds the Right so
   * the Left type becomes DataroomError, which both public methods return.
   */
  private Either<DataroomError, DataroomId> validateDataroomId(String dataroomId) {
    var result = DataroomId.from(dataroomId);

    if (Result.hasFailed(result)) {
      return Result.fail(DataroomValidationError.from(DataroomValidationErrorCode.DATAROOM_ID_IS_NOT_VALID, Result.getFailure(result)));
    }

    return Either.right(Result.getSuccess(result));
  }
}
