/*
 * Turns every pending access-role invitation stored for an email address into assigned roles for
 * the user who now holds that address. Each invitation is checked against its dataroom and, if it
 * names a folder, against that folder as well. An invitation whose dataroom or folder cannot be
 * found is revoked instead of accepted. For each remaining invitation, its own acceptInvitation
 * returns a pair of events, and the two events are triggered in a fixed order.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.dataroom.model.FindDataroomName;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.Tuple2;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

@RequiredArgsConstructor
@Log4j2
public class AcceptPendingAssignedAccessRoleInvitation {

    private final PendingAssignedAccessRoles pendingAssignedAccessRoles;
    private final FindDataroomName findDataroomName;
    private final Folders folders;
    private final AssignedAccessRoles assignedAccessRoles;

    /**
     * Invitations are handled one at a time in stream order; if none exist for the email, nothing
     * is logged or triggered.
     */
    public void acceptInvitation(SecutransferUserId secutransferUserId, SecutransferUserEmail secutransferUserEmail) {
        pendingAssignedAccessRoles
                .findAllForEmail(secutransferUserEmail)
                .stream()
                .map(paar -> {
                    var dataroomName = findDataroomName.findDataroomName(paar.getForDataroom());
                    // A missing dataroom ends this invitation here: it is revoked and mapped to an
                    // empty Optional, which the flatMap below discards.
                    if (dataroomName.isEmpty()) {
                        log.info("Failed to assign pending access role id ({}) to user {} as dataroom ({}) was not found.",
                                paar.getId(), secutransferUserId.getId(), paar.getForDataroom().getId());
                        revokePendingAccess(paar);
                        return Optional.<Tuple2<AssignedAccessRoleEvent, PendingAssignedAccessRoleEvent>> empty();
                    }
                    if (paar.getForFolder().isPresent()) { // Folder access role
                        var folderName = folders.findBy(paar.getForFolder().get()).map(Folder::getName);
                        if (folderName.isEmpty()) {
                            log.info("Failed to assign pending access role id ({}) to user {} as folder ({}) was not found.",
                                    paar.getId(), secutransferUserId.getId(), ((FolderId) paar.getForFolder().get()).getId());
                            revokePendingAccess(paar);
                            return Optional.<Tuple2<AssignedAccessRoleEvent, PendingAssignedAccessRoleEvent>> empty();
                        }
                        // The folder name is passed on as an Optional, so the dataroom-wide case
                        // below can pass Optional.empty() through the same call.
                        return Optional.of(paar.acceptInvitation(secutransferUserId, dataroomName.get(), Optional.of(folderName).get()));
                    }
                    // Dataroom access role
                    return Optional.of(paar.acceptInvitation(secutransferUserId, dataroomName.get(), Optional.empty()));
                }
            )
            .flatMap(Optional::stream)
            .forEach(paards -> {
                log.info("{} accepts invitation and assignedAccessRoles.trigger({})",
                        secutransferUserId.getId(), paards._1.getAssignedAccessRoleId());
                // The pair's first element is the assigned-role event and its second is the
                // pending-role event; they are always triggered in that order.
                assignedAccessRoles.trigger(paards._1);
                log.info("{} accepts invitation and pendingAssignedAccessRoles.trigger({})",
                        secutransferUserId.getId(), paards._2.getPendingAssignedAccessRoleId());
                pendingAssignedAccessRoles.trigger(paards._2);
            });
    }

    /**
     * The revoked state returned by revoke goes through pendingAssignedAccessRoles.trigger, the
     * same path accepted invitations take.
     */
    private void revokePendingAccess(PendingAssignedAccessRole paar) {
        var paarRevoked = paar.revoke();
        pendingAssignedAccessRoles.trigger(paarRevoked);
    }

}
