/*
 * Passes the group id and parent of each AccessRoleForGroupRevoked event to
 * RevokeAccessRolesDerivedFromGroupService.revokeAllDerivedFrom.
 */
package com.dravanix.dataroom.domain.access.infrastructure.listener.accessrolechanged;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.groupassignedaccessrole.application.RevokeAccessRolesDerivedFromGroupService;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.events.AccessRoleForGroupRevoked;

import lombok.RequiredArgsConstructor;

import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

@RequiredArgsConstructor
public class AccessRoleForGroupRevokedListener {
	private final RevokeAccessRolesDerivedFromGroupService revokeAccessRolesDerivedFromGroupService;

	/**
	 * AFTER_COMMIT means a revocation whose transaction rolled back never triggers this call. An
	 * event raised outside any transaction is skipped entirely.
	 */
	@DataroomAsync
	@TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
	public void onAccessRoleForGroupRevoked(AccessRoleForGroupRevoked event) {
		revokeAccessRolesDerivedFromGroupService.revokeAllDerivedFrom(
				event.getToGroupId(), event.getForParent());
	}
}
