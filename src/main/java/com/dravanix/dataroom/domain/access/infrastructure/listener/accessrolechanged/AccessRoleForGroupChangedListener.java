/*
 * Passes each AccessRoleForGroupChanged event's group id and parent to
 * ChangeAccessRoleForGroupMembersService.changeRoleForAllMembersOf; the event's other data is not
 * used.
 */
package com.dravanix.dataroom.domain.access.infrastructure.listener.accessrolechanged;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.groupassignedaccessrole.application.ChangeAccessRoleForGroupMembersService;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.events.AccessRoleForGroupChanged;

import lombok.RequiredArgsConstructor;

import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

@RequiredArgsConstructor
public class AccessRoleForGroupChangedListener {
	private final ChangeAccessRoleForGroupMembersService changeAccessRoleForGroupMembersService;

	/**
	 * Runs only after the publishing transaction commits; an event published with no transaction
	 * active is ignored, since fallbackExecution keeps its false default.
	 */
	@DataroomAsync
	@TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
	public void onAccessRoleForGroupChanged(AccessRoleForGroupChanged event) {
		changeAccessRoleForGroupMembersService.changeRoleForAllMembersOf(event.getToGroupId(), event.getForParent());
	}
}
