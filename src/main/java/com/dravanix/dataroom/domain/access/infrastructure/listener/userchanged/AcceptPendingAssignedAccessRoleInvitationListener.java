/*
 * Accepts a user's pending assigned-access-role invitations when a user event shows they control
 * an account: sign-up, registration after an admin saved them, or login. Every handler passes the
 * event's user id and email to the same acceptInvitation call. The handlers differ only in whether
 * they check the event first and in how they are dispatched.
 */
package com.dravanix.dataroom.domain.access.infrastructure.listener.userchanged;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AcceptPendingAssignedAccessRoleInvitation;
import com.dravanix.user.domain.user.model.SecuTransferUserLoggedIn;
import com.dravanix.user.domain.user.model.SecuTransferUserRegisteredDueToSavedByAdmin;
import com.dravanix.user.domain.user.model.SecuTransferUserSignedUp;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;

@AllArgsConstructor
public class AcceptPendingAssignedAccessRoleInvitationListener {

    private final AcceptPendingAssignedAccessRoleInvitation acceptPendingAssignedAccessRoleInvitation;

    @EventListener(SecuTransferUserSignedUp.class)
    public void secutransferUserSignedUp(SecuTransferUserSignedUp secuTransferUserSignedUp) {
        // A sign-up whose source does not prove inbox ownership is skipped, so the invitation
        // stays pending until a login or an admin registration accepts it.
        if(!secuTransferUserSignedUp.getSignUpSource().provesInboxOwnership()) return;
        acceptPendingAssignedAccessRoleInvitation.acceptInvitation(secuTransferUserSignedUp.secutransferUserId(),
                secuTransferUserSignedUp.getSecutransferUserEmail());
    }

    /**
     * This handler shares the sign-up handler's name but takes a different parameter type, and
     * Spring routes to it by the event class. It accepts the invitation without any ownership
     * check.
     */
    @EventListener(SecuTransferUserRegisteredDueToSavedByAdmin.class)
    public void secutransferUserSignedUp(SecuTransferUserRegisteredDueToSavedByAdmin secuTransferUserRegisteredDueToSavedByAdmin) {
        acceptPendingAssignedAccessRoleInvitation.acceptInvitation(secuTransferUserRegisteredDueToSavedByAdmin.secutransferUserId(),
                secuTransferUserRegisteredDueToSavedByAdmin.getSecutransferUserEmail());
    }

    @DataroomAsync
    @EventListener(SecuTransferUserLoggedIn.class)
    public void secutransferUserLoggedIn(SecuTransferUserLoggedIn secuTransferUserSignedUp) {
        acceptPendingAssignedAccessRoleInvitation.acceptInvitation(secuTransferUserSignedUp.secutransferUserId(),
                secuTransferUserSignedUp.getSecutransferUserEmail());
    }
}
