/*
 * When a user group is deleted, passes its id to revokeFromAllTargets so that every access granted
 * through that group is removed. This runs only after the deleting transaction commits, and not at
 * all if the event is published without a transaction.
 */
package com.dravanix.dataroom.domain.access.infrastructure.listener.userchanged;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.groupassignedaccessrole.application.RevokeGroupFromAllTargetsService;
import com.dravanix.user.domain.group.model.SecutransferUserGroupDeleted;

import lombok.AllArgsConstructor;

import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

@AllArgsConstructor
public class UserGroupDeletedListener {

    private final RevokeGroupFromAllTargetsService revokeGroupFromAllTargetsService;

    @DataroomAsync
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    public void onUserGroupDeleted(SecutransferUserGroupDeleted event) {
        revokeGroupFromAllTargetsService.revokeFromAllTargets(event.getSecutransferUserGroupId());
    }
}
