/*
 * Models a user group's access role on a parent, using immutable snapshots. The model never
 * changes itself: create, update, copyForFolder and revoke only build events that describe a
 * change. fromEvent builds the first snapshot from an assignment event, apply builds the next
 * snapshot from a change event, and rehydrate rebuilds a snapshot from stored field values. The
 * methods that depend on current state read the snapshot's fields, so events must be applied in
 * order for those fields to stay current.
 */
package com.dravanix.dataroom.domain.groupassignedaccessrole.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.commons.model.parent.Parent;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.events.AccessRoleAssignedToGroup;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.events.AccessRoleForGroupChanged;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.events.AccessRoleForGroupRevoked;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.events.GroupAssignedAccessRoleEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import static com.dravanix.domain.commons.model.UniformPreciseTime.now;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class GroupAssignedAccessRole {

	@NonNull
	GroupAssignedAccessRoleId id;

	@NonNull
	UniformPreciseTime assignedOn;

	@NonNull
	SecutransferUserId assignedBySecutransferUserId;

	@NonNull
	ParentId forParent;

	@NonNull
	AccessRoleName accessRoleName;

	@NonNull
	SecutransferUserGroupId toGroupId;

	/**
	 * Returns an event, not an instance, with a fresh random id and the current time; fromEvent
	 * turns that event into an instance.
	 */
	public static AccessRoleAssignedToGroup create(Parent parent, SecutransferUser initiatingUser, AccessRoleName toAssignAccessRoleName, SecutransferUserGroupId groupId) {
		return AccessRoleAssignedToGroup.now(GroupAssignedAccessRoleId.newId(), now(), initiatingUser.getId(), parent.asParentId(), toAssignAccessRoleName, groupId);
	}

	public static GroupAssignedAccessRole fromEvent(AccessRoleAssignedToGroup event) {
		return new GroupAssignedAccessRole(
		   event.getGroupAssignedAccessRoleId(), event.getAssignedOn(), event.getAssignedByUser(), event.getForParent(), event.getAccessRoleName(), event.getToGroupId()
		);
	}

	public static GroupAssignedAccessRole rehydrate(GroupAssignedAccessRoleId id, UniformPreciseTime assignedOn, SecutransferUserId assignedBySecutransferUserId,
	                                                ParentId forParent, AccessRoleName accessRoleName, SecutransferUserGroupId toGroupId) {
		return new GroupAssignedAccessRole(id, assignedOn, assignedBySecutransferUserId, forParent, accessRoleName, toGroupId);
	}

	/**
	 * Only the role name changes, so assignedOn and the assigning user still describe the first
	 * assignment.
	 */
	public GroupAssignedAccessRole apply(AccessRoleForGroupChanged change) {
		return new GroupAssignedAccessRole(
		   id,
		   assignedOn,
		   assignedBySecutransferUserId,
		   forParent,
		   change.getAccessRoleName(),
		   toGroupId
		);
	}

	/**
	 * Asking for the role already held gives no event, so a repeated request changes nothing
	 * (current X, requested X, result empty); otherwise the event carries both the old and the new
	 * name.
	 */
	public Optional<GroupAssignedAccessRoleEvent> update(AccessRoleName toAssignAccessRoleName, SecutransferUser initiatingUser) {
		if (toAssignAccessRoleName.equals(accessRoleName)) {
			return Optional.empty();
		}
		return Optional.of(AccessRoleForGroupChanged.now(
		   id,
		   initiatingUser.getId(),
		   accessRoleName,
		   toAssignAccessRoleName,
		   forParent, toGroupId
		));
	}

	/**
	 * Any parent that is not a folder gives empty. The copy gets a new id and the same dataroom id
	 * but points at newFolderId, while it keeps the original time, assigning user, role and group.
	 */
	public Optional<AccessRoleAssignedToGroup> copyForFolder(FolderId newFolderId) {
		if (!forParent.isFolder()) {
			return Optional.empty();
		}
		return Optional.of(AccessRoleAssignedToGroup.now(
		   GroupAssignedAccessRoleId.newId(),
		   assignedOn,
		   assignedBySecutransferUserId,
		   ParentId.from(forParent.getInDataroomId(), newFolderId),
		   accessRoleName, toGroupId
		));
	}

	/**
	 * Builds the revocation event only; this instance stays as it is.
	 */
	public AccessRoleForGroupRevoked revoke() {
		return AccessRoleForGroupRevoked.now(id, forParent, accessRoleName, toGroupId);
	}
}
