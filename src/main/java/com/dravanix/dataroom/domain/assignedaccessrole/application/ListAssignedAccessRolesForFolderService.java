/*
 * Lists the assigned and pending access roles of one folder for an acting user. It parses the
 * folder id string, sends the lookup to ListPendingOrAssignedAccessRoles, and returns either its
 * error or its pair of streams.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ListPendingOrAssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.Tuple2;
import io.vavr.control.Either;

import java.util.stream.Stream;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class ListAssignedAccessRolesForFolderService {

	private final ListPendingOrAssignedAccessRoles listPendingOrAssignedAccessRoles;

	public Either<AssignedAccessRoleError, Tuple2<Stream<AssignedAccessRole>, Stream<PendingAssignedAccessRole>>> listAssignedAccessRolesForFolder(
		String folderId, SecutransferUserId actingUserId
	) {

		var folderIdResult = FolderId.from(folderId);
		// A malformed id fails with FOLDER_ID_IS_NOT_VALID, carrying the parse failure; whether
		// the folder exists is not checked here.
		if (Result.hasFailed(folderIdResult)) {
			return Result.fail(AssignedAccessRoleValidationError.from(
				AssignedAccessRoleValidationErrorCode.FOLDER_ID_IS_NOT_VALID,
				Result.getFailure(folderIdResult)));
		}

		// The tuple's first element holds assigned roles and the second holds pending ones; the
		// streams are passed on unconsumed, so the caller can read each only once.
		var accessRolesResult = listPendingOrAssignedAccessRoles.listAccessesForFolder(folderIdResult.get(), actingUserId);
		if (Result.hasFailed(accessRolesResult)) {
			return Result.fail(Result.getFailure(accessRolesResult));
		}
		return Result.success(Result.getSuccess(accessRolesResult));
	}

}
