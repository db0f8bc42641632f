/*
 * Forwards a ForDataroomAssignedAccessRoleRevoked event to
 * ForDataroomAssignedAccessRoleRevokedHandler, passing the user id the role was revoked from and
 * the dataroom it was in.
 */
package com.dravanix.dataroom.domain.access.infrastructure.listener.accessrolechanged;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ForDataroomAssignedAccessRoleRevokedHandler;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ForDataroomAssignedAccessRoleRevoked;

import lombok.RequiredArgsConstructor;

import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

@RequiredArgsConstructor
public class ForDataroomAssignedAccessRoleRevokedListener {
	private final ForDataroomAssignedAccessRoleRevokedHandler handler;

	/**
	 * Unlike the group listeners, fallbackExecution = true also runs this when the event is
	 * published with no transaction active. In that case it runs at once instead of waiting for a
	 * commit.
	 */
	@DataroomAsync
	@TransactionalEventListener(
			phase = TransactionPhase.AFTER_COMMIT,
			fallbackExecution = true
	)
	public void resetUserFileEncryptedKeys(ForDataroomAssignedAccessRoleRevoked forDataroomAssignedAccessRoleRevoked) {
		// Argument order is user id first, then dataroom id, matching the handler's handle
		// signature.
		handler.handle(forDataroomAssignedAccessRoleRevoked.getFromSecutransferUserId(),
				forDataroomAssignedAccessRoleRevoked.getInDataroomId());
	}
}
