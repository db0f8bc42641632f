/*
 * Immutable, reduced projection shared by assigned and pending access roles. It is built only
 * through the two from factories, so each kind fills just the fields it has.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleId;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ForFolderAssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class MinimalAssignedAccessRole {

	@NonNull
	AssignedAccessRoleId id;

	@NonNull
	DataroomId inDataroom;

	/**
	 * Null when the source role carries no folder.
	 */
	FolderId forFolder;

	/**
	 * Always null for pending roles, because the pending factory passes none.
	 */
	SecutransferUserId toSecutransferUser;

	boolean isPending;

	public static MinimalAssignedAccessRole from(AssignedAccessRole assignedAccessRole) {
		FolderId forFolderId = null;
		// Only ForFolderAssignedAccessRole carries a folder; any other subtype leaves forFolderId
		// null.
		if (assignedAccessRole instanceof ForFolderAssignedAccessRole) {
			var forFolderAssignedAccessRole = (ForFolderAssignedAccessRole) assignedAccessRole;
			forFolderId = forFolderAssignedAccessRole.getForFolder();
		}

		return new MinimalAssignedAccessRole(
			assignedAccessRole.getId(),
			assignedAccessRole.getInDataroom(),
			forFolderId,
			assignedAccessRole.getToSecutransferUser(),
			false);
	}

	public static MinimalAssignedAccessRole from(PendingAssignedAccessRole pendingAssignedAccessRole) {
		// The pending id's inner value is re-wrapped as an AssignedAccessRoleId so both kinds
		// share one id type. Setting isPending to true keeps the result unequal to an assigned
		// role with that same id.
		return new MinimalAssignedAccessRole(AssignedAccessRoleId.from(pendingAssignedAccessRole.getId().getId()),
			pendingAssignedAccessRole.getForDataroom(),
			pendingAssignedAccessRole.getForFolder().orElse(null),
			null,
			true);
	}

}
