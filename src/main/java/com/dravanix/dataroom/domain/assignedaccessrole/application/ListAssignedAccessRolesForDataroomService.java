/*
 * Lists the assigned and pending access roles of one dataroom for an acting user. It validates the
 * raw dataroom id string first, then hands the lookup to ListPendingOrAssignedAccessRoles and
 * returns the outcome as an Either.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ListPendingOrAssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.Tuple2;
import io.vavr.control.Either;

import java.util.stream.Stream;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class ListAssignedAccessRolesForDataroomService {

	private final ListPendingOrAssignedAccessRoles listPendingOrAssignedAccessRoles;

	public Either<AssignedAccessRoleError, Tuple2<Stream<AssignedAccessRole>, Stream<PendingAssignedAccessRole>>> listAssignedAccessRolesForDataroom(
		String dataroomId, SecutransferUserId actingUserId
	) {

		var dataroomIdResult = DataroomId.from(dataroomId);
		// An unparsable id stops here with DATAROOM_ID_IS_NOT_VALID, wrapping the parse failure,
		// so the lookup is never called with a bad id.
		if (Result.hasFailed(dataroomIdResult)) {
			return Result.fail(AssignedAccessRoleValidationError.from(
				AssignedAccessRoleValidationErrorCode.DATAROOM_ID_IS_NOT_VALID,
				Result.getFailure(dataroomIdResult)));
		}

		// actingUserId is only passed through, with no check made here, and a failure from the
		// lookup is returned unchanged below.
		var accessRolesResult = listPendingOrAssignedAccessRoles.listAccessesForDataroom(dataroomIdResult.get(), actingUserId);
		if (Result.hasFailed(accessRolesResult)) {
			return Result.fail(Result.getFailure(accessRolesResult));
		}
		return Result.success(Result.getSuccess(accessRolesResult));
	}

}
