/*
 * Revokes one page of pending role assignments belonging to a folder that no longer exists. While
 * the folder exists, it returns the IS_NOT_ORPHANED failure and leaves the roles untouched. Each
 * pending role found is revoked through the private helper, and the resulting event is handed to
 * trigger.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import static com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainErrorCode.IS_NOT_ORPHANED;

import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Pageable;

@AllArgsConstructor
public class RevokeForFolderPendingAssignedAccessRoleIfOrphaned {
    private final PendingAssignedAccessRoles pendingAssignedAccessRoles;
    private final Folders folders;

    public Either<AssignedAccessRoleDomainError, Set<PendingAssignedAccessRole>> revokeForFolderPendingAssignedAccessRolesIfOrphaned(FolderId folderId, Pageable pageable) {
        // findForFolder's result is used as a stream directly. Collecting into a Set drops equal
        // results and the page order.
        return folders.exists(folderId) ?
                Result.fail(AssignedAccessRoleDomainError.from(IS_NOT_ORPHANED)) :
                Result.success(pendingAssignedAccessRoles.findForFolder(folderId, pageable)
                        .map(this::revokeSinglePendingAssignedAccessRole)
                        .map(pendingAssignedAccessRoles::trigger)
                        .collect(Collectors.toSet()));

    }

    /**
     * Produces the revocation event rather than an updated role. The caller's Set holds trigger's
     * output, which is typed as a pending role.
     */
    private PendingAssignedAccessRoleRevoked revokeSinglePendingAssignedAccessRole(PendingAssignedAccessRole pendingAssignedAccessRole) {
        return pendingAssignedAccessRole.revoke();
    }
}
