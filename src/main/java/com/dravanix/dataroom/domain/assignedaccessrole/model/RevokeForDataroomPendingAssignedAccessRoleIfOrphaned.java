/*
 * Revokes one page of pending role assignments left by a dataroom that no longer exists, and
 * refuses with IS_NOT_ORPHANED while the dataroom is still present. The finder supplies only
 * pending roles that are not tied to a folder. Each one is revoked, and the event is handed to
 * trigger.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import static com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainErrorCode.IS_NOT_ORPHANED;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Pageable;

@AllArgsConstructor
public class RevokeForDataroomPendingAssignedAccessRoleIfOrphaned {
    private final PendingAssignedAccessRoles pendingAssignedAccessRoles;
    private final Datarooms datarooms;

    public Either<AssignedAccessRoleDomainError, List<PendingAssignedAccessRole>> revokeForDataroomPendingAssignedAccessRolesIfOrphaned(DataroomId dataroomId, Pageable pageable) {
        // The finder's result is mapped directly, with no stream() call, so it must itself offer
        // map and toList. An empty page gives an empty success list.
        return datarooms.exists(dataroomId) ?
                Result.fail(AssignedAccessRoleDomainError.from(IS_NOT_ORPHANED)) :
                Result.success(pendingAssignedAccessRoles.findPageForDataroomAndNotForFolder(dataroomId, pageable)
                        .map(PendingAssignedAccessRole::revoke)
                        .map(pendingAssignedAccessRoles::trigger)
                        .toList());
    }
}
