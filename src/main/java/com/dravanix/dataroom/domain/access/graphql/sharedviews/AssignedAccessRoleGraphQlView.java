/*
 * Flattens an access role into the strings and primitives GraphQL returns, from three sources: an
 * active assignment, a pending invitation by email, or a minimal record. The factories differ in
 * which fields they fill: active roles set authorisedUserId, pending ones set pendingUserEmail
 * with isPending true, and minimal ones leave the timestamp, assigner, role name and email empty.
 * Whether forFolder is null decides if the role counts as dataroom-wide, and isForDataroom,
 * isForFolder and forParent all read it.
 */
package com.dravanix.dataroom.domain.access.graphql.sharedviews;

import com.dravanix.dataroom.domain.assignedaccessrole.application.MinimalAssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ForFolderAssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.missingkeys.graphql.KeyInformationGraphQlView;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AssignedAccessRoleGraphQlView implements AccessRoleGraphQlView, KeyInformationGraphQlView {

	/**
	 * Milliseconds since the epoch; 0 when built from a minimal role.
	 */
	long assignedOn;

	@NonNull
	String id;

	String assignedBySecutransferUserId;

	@NonNull
	String forDataroom;

	/**
	 * Null when the role covers the whole dataroom.
	 */
	String forFolder;

	/**
	 * Either the enum name or, when translation is asked for, "ADMINISTRATOR" in place of OWNER;
	 * null for minimal roles.
	 */
	String accessRoleName;

	boolean isPending;

	String authorisedUserId;

	String pendingUserEmail;

	public static AssignedAccessRoleGraphQlView from(
		AssignedAccessRole assignedAccessRole, boolean translateOwnerAccessRole) {

		var assignedOnEpochMilli = assignedAccessRole.getAssignedOn().getTime().toEpochMilli();
		var id = assignedAccessRole.getId().getId().toString();
		var assignedBySecutransferUserId = assignedAccessRole.getAssignedBySecutransferUser().getId().toString();
		var inDataroomId = assignedAccessRole.getInDataroom().getId().toString();

		// Example: an OWNER role with translateOwnerAccessRole true yields "ADMINISTRATOR", and
		// with false it yields "OWNER"; every other role keeps its own name either way.
		var accessRoleName =
			(translateOwnerAccessRole && assignedAccessRole.getAccessRole().getName() == AccessRoleName.OWNER)
				? "ADMINISTRATOR"
				: assignedAccessRole.getAccessRole().getName().toString();

		var toSecutransferUserId = assignedAccessRole.getToSecutransferUser().getId().toString();

		String forFolderId = null;
		// Only folder-scoped assignments carry a folder id; all other subtypes stay dataroom-wide
		// with forFolder null.
		if (assignedAccessRole instanceof ForFolderAssignedAccessRole role) {
			forFolderId = role.getForFolder().getId().toString();
		}

		return new AssignedAccessRoleGraphQlView(
			assignedOnEpochMilli, id, assignedBySecutransferUserId, inDataroomId, forFolderId, accessRoleName, false,
			toSecutransferUserId, null);
	}

	public static AssignedAccessRoleGraphQlView from(
		PendingAssignedAccessRole pendingAssignedAccessRole, boolean translateOwnerAccessRole) {

		String forFolderId = null;
		var forFolder = pendingAssignedAccessRole.getForFolder();
		if (forFolder.isPresent()) {
			forFolderId = forFolder.get().getId().toString();
		}

		var accessRoleName = (translateOwnerAccessRole
			&& pendingAssignedAccessRole.getAccessRoleName() == AccessRoleName.OWNER)
				? "ADMINISTRATOR"
					: pendingAssignedAccessRole.getAccessRoleName().toString();

		// A pending view carries the invitee email and a null authorisedUserId.
		return new AssignedAccessRoleGraphQlView(
			pendingAssignedAccessRole.getAssignedOn().getTime().toEpochMilli(),
			pendingAssignedAccessRole.getId().getId().toString(),
			pendingAssignedAccessRole.getAssignedBySecutransferUserId().getId().toString(),
			pendingAssignedAccessRole.getForDataroom().getId().toString(), forFolderId,
			accessRoleName, true, null, pendingAssignedAccessRole.getToEmail().getEmail());
	}

	/**
	 * Builds a sparse view from a minimal role: only the id, dataroom, folder, pending flag and
	 * target user are copied, and both the folder and the user may be absent.
	 */
	public static AssignedAccessRoleGraphQlView from(MinimalAssignedAccessRole minimalAssignedAccessRole) {

		var assignedOnEpochMilli = 0L;
		var id = minimalAssignedAccessRole.getId().getId().toString();
		var assignedBySecutransferUserId = (String) null;
		var inDataroomId = minimalAssignedAccessRole.getInDataroom().getId().toString();
		var accessRoleName = (String) null;

		var forFolderId = Optional.ofNullable(minimalAssignedAccessRole.getForFolder())
			.map(FolderId::getId)
			.map(UUID::toString)
			.orElse(null);

		var isPending = minimalAssignedAccessRole.isPending();

		var toSecutransferUserId = Optional.ofNullable(minimalAssignedAccessRole.getToSecutransferUser())
			.map(SecutransferUserId::getId)
			.map(UUID::toString)
			.orElse(null);

		var pendingUserEmail = (String) null;
		return new AssignedAccessRoleGraphQlView(
			assignedOnEpochMilli, id, assignedBySecutransferUserId, inDataroomId, forFolderId, accessRoleName,
			isPending, toSecutransferUserId, pendingUserEmail);
	}

	public boolean isForDataroom() {
		return forFolder == null;
	}

	public boolean isForFolder() {
		return forFolder != null;
	}

	/**
	 * Returns the closest enclosing target id: the folder when set, else the dataroom.
	 */
	public String forParent() {
		return (forFolder == null) ? forDataroom : forFolder;
	}

}
