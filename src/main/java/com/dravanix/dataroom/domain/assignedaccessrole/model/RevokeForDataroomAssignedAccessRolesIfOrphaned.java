/*
 * Revokes one page of dataroom-level access roles whose dataroom no longer exists, and fails with
 * IS_NOT_ORPHANED if it still does. The role groups found for the dataroom are flattened, and only
 * ForDataroomAssignedAccessRole instances are kept. Each kept role is revoked, logged and passed
 * to trigger, and the results are collected into a list.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import static com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainErrorCode.IS_NOT_ORPHANED;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;

@AllArgsConstructor
@Log4j2
public class RevokeForDataroomAssignedAccessRolesIfOrphaned {
    private final AssignedAccessRoles assignedAccessRoles;
    private final Datarooms datarooms;

    public Either<AssignedAccessRoleDomainError, List<AssignedAccessRole>> revokeForDataroomAssignedAccessRolesIfOrphaned(DataroomId dataroomId, Pageable pageable) {
        // Roles of other kinds in the same groups are skipped by the filter. A page holding none
        // of the dataroom kind therefore yields an empty success list, not an error.
        return datarooms.exists(dataroomId) ?
                Result.fail(AssignedAccessRoleDomainError.from(IS_NOT_ORPHANED)) :
                Result.success(assignedAccessRoles.findPageForDataroom(dataroomId, pageable).stream()
                        .map(AssignedAccessRolesForUserInDataroom::getAccessRolesAssignedToUserForDataroom)
                        .flatMap(Collection::stream)
                        .filter(ForDataroomAssignedAccessRole.class::isInstance)
                        .map(AssignedAccessRole::revoke)
                        .peek(revoked -> log.info("revokeForDataroomAssignedAccessRolesIfOrphaned(): {}", revoked))
                        .map(assignedAccessRoles::trigger)
                        .toList());
    }
}
