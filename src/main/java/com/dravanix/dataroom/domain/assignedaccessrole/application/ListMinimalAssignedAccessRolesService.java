/*
 * Builds a reduced view of every assigned or pending role in a dataroom or folder, for users
 * allowed to share files there. Each method parses the id, checks the SHARE_FILES action through
 * ContextAllowanceChecker, and then merges roles from the assigned and pending repositories into
 * MinimalAssignedAccessRole values. Collecting into a Set drops exact duplicates through the value
 * equality of MinimalAssignedAccessRole.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoles;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class ListMinimalAssignedAccessRolesService {

	private final AssignedAccessRoles assignedAccessRoles;

	private final PendingAssignedAccessRoles pendingAssignedAccessRoles;

	private final Folders folders;

	private final ContextAllowanceChecker contextAllowanceChecker;

	/**
	 * Failures come in a fixed order: an invalid id first, then a missing permission. No check is
	 * made that the dataroom exists before roles are requested.
	 */
	public Either<AssignedAccessRoleError, Set<MinimalAssignedAccessRole>> forDataroom(String dataroomId, SecutransferUserId actingUserId) {

		var dataroomIdResult = DataroomId.from(dataroomId);
		if (Result.hasFailed(dataroomIdResult)) {
			return Result.fail(AssignedAccessRoleValidationError.from(
				AssignedAccessRoleValidationErrorCode.DATAROOM_ID_IS_NOT_VALID,
				Result.getFailure(dataroomIdResult)));
		}
		var confirmedDataroomId = dataroomIdResult.get();

		// Authorization is checked before any role query, so an unauthorized caller triggers no
		// repository reads.
		if (!contextAllowanceChecker.isAllowedInContextForUser(DataroomAction.of(DataroomActionName.SHARE_FILES, confirmedDataroomId), actingUserId)) {
			return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_LIST_MINIMAL_ASSIGNED_ACCESS_ROLES));
		}

		// Assigned roles arrive grouped per user, so each group is flattened before mapping;
		// pending roles already arrive as a stream. An assigned and a pending role with the same
		// id both stay, because their isPending values differ.
		return Result.success(Stream.concat(
				assignedAccessRoles.findForDataRoomOnly(confirmedDataroomId)
					.stream()
					.map(AssignedAccessRolesForUserInDataroom::getAccessRolesAssignedToUserForDataroom)
					.flatMap(Collection::stream)
					.map(MinimalAssignedAccessRole::from),
				pendingAssignedAccessRoles.findForDataRoomOnly(confirmedDataroomId).map(MinimalAssignedAccessRole::from)
			)
			.collect(Collectors.toSet()));
	}

	public Either<AssignedAccessRoleError, Set<MinimalAssignedAccessRole>> forFolder(String folderId, SecutransferUserId actingUserId) {

		var folderIdResult = FolderId.from(folderId);
		if (Result.hasFailed(folderIdResult)) {
			return Result.fail(AssignedAccessRoleValidationError.from(
				AssignedAccessRoleValidationErrorCode.FOLDER_ID_IS_NOT_VALID,
				Result.getFailure(folderIdResult)));
		}
		var confirmedFolderId = folderIdResult.get();

		// The folder entity, not just its id, is needed both for the FolderAction check and for
		// the role queries. A missing folder therefore fails with FOLDER_DOES_NOT_EXIST before any
		// permission is checked.
		var folderOptional = folders.findBy(confirmedFolderId);
		if (folderOptional.isEmpty()) {
			return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleDomainErrorCode.FOLDER_DOES_NOT_EXIST));
		}
		var folder = folderOptional.get();

		if (!contextAllowanceChecker.isAllowedInContextForUser(FolderAction.of(FolderActionName.SHARE_FILES, folder), actingUserId)) {
			return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_LIST_MINIMAL_ASSIGNED_ACCESS_ROLES));
		}

		// Roles come from findForFolderAndParents on both repositories, then they are flattened,
		// mapped and deduplicated exactly as in forDataroom.
		return Result.success(Stream.concat(
				assignedAccessRoles.findForFolderAndParents(folder)
					.stream()
					.map(AssignedAccessRolesForUserInDataroom::getAccessRolesAssignedToUserForDataroom)
					.flatMap(Collection::stream)
					.map(MinimalAssignedAccessRole::from),
				pendingAssignedAccessRoles.findForFolderAndParents(folder).map(MinimalAssignedAccessRole::from)
			)
			.collect(Collectors.toSet()));
	}

}
