/*
 * Lists the assigned and pending access roles of one file by wrapping the UUID in a FileId and
 * delegating to ListPendingOrAssignedAccessRoles, returning its error or its pair of streams.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ListPendingOrAssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.Tuple2;
import io.vavr.control.Either;

import java.util.UUID;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class ListAssignedAccessRolesForFileService {

	private final ListPendingOrAssignedAccessRoles listPendingOrAssignedAccessRoles;

	public Either<AssignedAccessRoleError, Tuple2<Stream<AssignedAccessRole>, Stream<PendingAssignedAccessRole>>> listAssignedAccessRolesForFile(
		UUID fileUUID, SecutransferUserId actingUserId
	) {

		// Unlike the dataroom and folder services, there is no parse step that can fail: the id
		// already arrives as a UUID, so no validation error is ever produced here.
		var fileId = FileId.from(fileUUID);

		var accessRolesResult = listPendingOrAssignedAccessRoles.listAccessesForFile(fileId, actingUserId);
		if (Result.hasFailed(accessRolesResult)) {
			return Result.fail(Result.getFailure(accessRolesResult));
		}
		return Result.success(Result.getSuccess(accessRolesResult));
	}

}
