/*
 * Mirrors user-group membership changes into dataroom access: adding a user to a group grants them
 * that group's access, and removing them revokes it. Both handlers run only after the publishing
 * transaction commits, so a rolled-back membership change never reaches the sync service. Because
 * fallbackExecution is left off, an event published outside any transaction is not delivered at
 * all.
 */
package com.dravanix.dataroom.domain.access.infrastructure.listener.userchanged;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.groupassignedaccessrole.application.SyncGroupMembershipToDataroomAccessService;
import com.dravanix.user.domain.user.model.SecutransferUserAddedToUserGroup;
import com.dravanix.user.domain.user.model.SecutransferUserRemovedFromUserGroup;

import lombok.AllArgsConstructor;

import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

@AllArgsConstructor
public class GroupMembershipChangedListener {

    private final SyncGroupMembershipToDataroomAccessService syncGroupMembershipToDataroomAccessService;

    @DataroomAsync
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    public void onUserAddedToGroup(SecutransferUserAddedToUserGroup event) {
        syncGroupMembershipToDataroomAccessService.grantGroupAccessTo(event.getGroupId(), event.getUserId());
    }

    @DataroomAsync
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    public void onUserRemovedFromGroup(SecutransferUserRemovedFromUserGroup event) {
        syncGroupMembershipToDataroomAccessService.revokeGroupAccessFrom(event.getGroupId(), event.getUserId());
    }
}
