/*
 * Hands each AccessRoleAssignedToGroup event to
 * AssignAccessRoleToGroupMembersService.assignToAllMembersOf, passing the target group id, parent,
 * role name, assigning user and group-assigned role id.
 */
package com.dravanix.dataroom.domain.access.infrastructure.listener.accessrolechanged;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.groupassignedaccessrole.application.AssignAccessRoleToGroupMembersService;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.events.AccessRoleAssignedToGroup;

import lombok.RequiredArgsConstructor;

import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

@RequiredArgsConstructor
public class AccessRoleAssignedToGroupListener {
	private final AssignAccessRoleToGroupMembersService assignAccessRoleToGroupMembersService;

	/**
	 * AFTER_COMMIT runs this only after the publishing transaction commits, so a rolled-back
	 * assignment never reaches the service. Without a surrounding transaction the event is
	 * dropped, because fallbackExecution is left false.
	 */
	@DataroomAsync
	@TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
	public void onAccessRoleAssignedToGroup(AccessRoleAssignedToGroup event) {
		assignAccessRoleToGroupMembersService.assignToAllMembersOf(
				event.getToGroupId(), event.getForParent(), event.getAccessRoleName(),
				event.getAssignedByUser(), event.getGroupAssignedAccessRoleId());
	}
}
