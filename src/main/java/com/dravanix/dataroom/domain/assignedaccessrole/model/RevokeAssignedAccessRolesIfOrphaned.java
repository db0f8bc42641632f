/*
 * Revokes, one page at a time, every assigned access role still held by a user id that no longer
 * resolves to a user, and refuses while that user exists. The user lookup runs first, and only
 * when it comes back empty is the page loaded. Each page item is a group of one user's roles in
 * one dataroom. The groups are flattened into single roles, and each role is revoked, logged and
 * passed to trigger, whose results form the returned list.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import static com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainErrorCode.IS_NOT_ORPHANED;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import io.vavr.control.Either;

import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;

@AllArgsConstructor
@Log4j2
public class RevokeAssignedAccessRolesIfOrphaned {
    private final AssignedAccessRoles assignedAccessRoles;
    private final SecutransferUsers secutransferUsers;

    public Either<AssignedAccessRoleDomainError, List<AssignedAccessRole>> revokeAssignedAccessRolesIfOrphaned(SecutransferUserId secutransferUserId, Pageable pageable) {
        // A present user means nothing is orphaned, so the IS_NOT_ORPHANED failure is returned and
        // no roles are fetched. Otherwise flatMap expands the groups, so two groups of 3 and 2
        // roles give 5 revocations.
        return (secutransferUsers.findBy(secutransferUserId).isPresent()) ?
                Result.fail(AssignedAccessRoleDomainError.from(IS_NOT_ORPHANED)) :
                Result.success(assignedAccessRoles.findPageForSecutransferUser(secutransferUserId, pageable).stream()
                        .map(AssignedAccessRolesForUserInDataroom::getAccessRolesAssignedToUserForDataroom)
                        .flatMap(Collection::stream)
                        .map(this::revokeSingleAssignedAccessRole)
                        .peek(revoked -> log.info("revokeAssignedAccessRolesIfOrphaned(): {}", revoked))
                        .map(assignedAccessRoles::trigger)
                        .toList());
    }

    /**
     * Returns the revocation event, not the role, and trigger is the step whose output the caller
     * finally receives.
     */
    private AssignedAccessRoleRevoked revokeSingleAssignedAccessRole(AssignedAccessRole assignedAccessRole) {
        return assignedAccessRole.revoke();
    }
}
