/*
 * Revokes a user's access roles in a dataroom on behalf of another user, in two variants: granted
 * roles looked up by user id, and pending roles looked up by email. Both public entry points first
 * ask AuthorizeActions whether the revoking user may perform REVOKE_ACCESS_ROLES on the dataroom,
 * and they stop with an error if not. Only directly assigned roles are revoked on these paths, and
 * pending roles derived from a group are skipped. Granted roles must pass LastOwnerGuard before
 * any of them is revoked. Each revocation yields an event that is logged and passed back to its
 * repository through trigger, and the values trigger returns form the result set.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDomainError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDomainErrorCode;
import com.dravanix.dataroom.domain.dataroom.model.DataroomError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Log4j2
@Service
@AllArgsConstructor
public class RevokeAllAccessesOfUser {

    /**
     * Repository used both to find a user's granted roles and to trigger their revocation events;
     * both the direct path and the all-roles path use it.
     */
    private final AssignedAccessRoles assignedAccessRoles;
    private final PendingAssignedAccessRoles pendingAssignedAccessRoles;
    /**
     * Consulted before any granted role is revoked, so a refusal leaves every role untouched.
     */
    private final LastOwnerGuard lastOwnerGuard;
    private final AuthorizeActions authorizeActions;

    /**
     * Authorization runs before any lookup, so no role is read or revoked for a caller without
     * permission. A target user with no roles in the dataroom yields an empty set, not an error.
     */
    public Either<DataroomError, Set<AssignedAccessRole>> revokeAllAssignedAccessesOfUser(
            SecutransferUserId userToRevokeFor,
            SecutransferUserId revokingUserId,
            DataroomId dataroomId
    ) {
        Optional<DataroomError> authorizationError = checkActorAuthorizedToRevoke(revokingUserId, dataroomId);
        if (authorizationError.isPresent()) {
            return Result.fail(authorizationError.get());
        }

        Either<DataroomDomainError, Set<AssignedAccessRole>> directRevokedAccessRoles = revokeDirectAssignedAccessRoles(userToRevokeFor, dataroomId);
        // The failure is unwrapped and wrapped again so the Either carries this method's
        // DataroomError type; a CANNOT_REVOKE_LAST_DATAROOM_OWNER refusal arrives here.
        if (Result.hasFailed(directRevokedAccessRoles)) {
            return Result.fail(Result.getFailure(directRevokedAccessRoles));
        }

        return Result.success(directRevokedAccessRoles.get());
    }

    /**
     * No last-owner check applies to pending roles: once the caller is authorized they are
     * revoked, and the success value may be an empty set.
     */
    public Either<DataroomError, Set<PendingAssignedAccessRole>> revokeAllPendingAccessesOfUser(
            SecutransferUserEmail userToRevokeFor,
            SecutransferUserId revokingUserId,
            DataroomId dataroomId
    ) {
        Optional<DataroomError> authorizationError = checkActorAuthorizedToRevoke(revokingUserId, dataroomId);
        if (authorizationError.isPresent()) {
            return Result.fail(authorizationError.get());
        }

        return Result.success(
                revokeDirectPendingAssignedAccessRolesOfUser(userToRevokeFor, dataroomId)
        );
    }

    /**
     * Returns an empty Optional when the caller is authorized. USER_HAS_NO_ACCESS becomes
     * USER_HAS_NO_ACCESS_TO_DATAROOM, and every other authorization code becomes
     * USER_IS_NOT_AUTHORIZED_TO_REVOKE_ASSIGNED_ACCESS_ROLES, so callers only ever see these two.
     */
    private Optional<DataroomError> checkActorAuthorizedToRevoke(
            SecutransferUserId revokeBy,
            DataroomId dataroomId
    ) {
        return authorizeActions.authorizeActions(
                dataroomId,
                revokeBy,
                DataroomAction.of(DataroomActionName.REVOKE_ACCESS_ROLES, dataroomId)
        ).map(code -> DataroomDomainError.from(
                code == AuthorizationErrorCode.USER_HAS_NO_ACCESS ?
                        DataroomDomainErrorCode.USER_HAS_NO_ACCESS_TO_DATAROOM :
                        DataroomDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_REVOKE_ASSIGNED_ACCESS_ROLES
        ));
    }

    /**
     * Package-private and without an authorization check of its own; within this class it is
     * reached only after checkActorAuthorizedToRevoke has passed.
     */
    Either<DataroomDomainError, Set<AssignedAccessRole>> revokeDirectAssignedAccessRoles(
            SecutransferUserId userToRevokeFor,
            DataroomId dataroomId
    ) {
        Optional<AssignedAccessRolesForUserInDataroom> assignedAccessRolesForUserInDataroom = assignedAccessRoles.findForSecutransferUserForDataroom(dataroomId, userToRevokeFor);
        // Both a missing record and an empty set of direct roles return an empty success before
        // the owner guard runs, so nothing is triggered.
        if (assignedAccessRolesForUserInDataroom.isEmpty()) {
            return Result.success(Set.of());
        }

        Set<AssignedAccessRole> accessRoles = assignedAccessRolesForUserInDataroom.get().getDirectAccessRolesAssignedToUserForDataroom();
        if (accessRoles.isEmpty()) {
            return Result.success(Set.of());
        }

        // The guard receives the dataroom and exactly the roles about to be removed. If removing
        // them would leave no owner, the method fails before revoking anything.
        if (!lastOwnerGuard.hasAtLeastOneOwnerAfterRemovingDirectRoles(ParentId.from(dataroomId), accessRoles)) {
            return Result.fail(DataroomDomainError.from(DataroomDomainErrorCode.CANNOT_REVOKE_LAST_DATAROOM_OWNER));
        }

        return Result.success(revokeAndTrigger(accessRoles));
    }

    /**
     * Takes a lookup result that is already loaded and revokes every role in it, not only the
     * direct ones, using the dataroom carried by that result. It checks no authorization itself.
     * Unlike the direct path, an empty role set still reaches the guard and then yields an empty
     * success.
     */
    public Either<DataroomDomainError, Set<AssignedAccessRole>> revokeAllAssignedAccessRoles(
            Optional<AssignedAccessRolesForUserInDataroom> assignedAccessRolesForUserInDataroom
    ) {
        if (assignedAccessRolesForUserInDataroom.isEmpty()) {
            return Result.success(Set.of());
        }

        Set<AssignedAccessRole> accessRoles = assignedAccessRolesForUserInDataroom.get().getAccessRolesAssignedToUserForDataroom();

        if (!lastOwnerGuard.hasAtLeastOneOwnerAfterRemovingDirectRoles(
                ParentId.from(assignedAccessRolesForUserInDataroom.get().getInDataroom()),
                accessRoles)
        ) {
            return Result.fail(DataroomDomainError.from(DataroomDomainErrorCode.CANNOT_REVOKE_LAST_DATAROOM_OWNER));
        }

        return Result.success(revokeAndTrigger(accessRoles));
    }

    /**
     * For each role, revoke produces an event, which is logged and passed to trigger, and the role
     * that trigger returns goes into the result. Because the results are collected into a Set,
     * equal roles merge into one entry.
     */
    private Set<AssignedAccessRole> revokeAndTrigger(Set<AssignedAccessRole> accessRoles) {
        return accessRoles
                .stream()
                .map(AssignedAccessRole::revoke)
                .map(e -> {
                    log.info("revokeAndTrigger(): eventId={}, assignedAccessRoleId={}, inDataroomId={}", e.getEventId(), e.getAssignedAccessRoleId(), e.getInDataroomId());
                    return e;
                })
                .map(assignedAccessRoles::trigger)
                .collect(Collectors.toSet());
    }

    private Set<PendingAssignedAccessRole> revokeDirectPendingAssignedAccessRolesOfUser(SecutransferUserEmail userToRevokeFor, DataroomId dataroomId) {
        Set<PendingAssignedAccessRole> pendingAccessRoles = pendingAssignedAccessRoles.findForEmailForDataroom(userToRevokeFor, dataroomId);
        if (pendingAccessRoles.isEmpty()) {
            return Set.of();
        }

        // Group-derived pending roles are kept out, so revoking a user's individual invitations
        // leaves the ones that came through a group in place.
        Set<PendingAssignedAccessRole> directPendingAccessRoles = pendingAccessRoles
                .stream()
                .filter(role -> !role.isGroupDerived())
                .collect(Collectors.toSet());

        if (directPendingAccessRoles.isEmpty()) {
            return Set.of();
        }

        return directPendingAccessRoles
                .stream()
                .map(PendingAssignedAccessRole::revoke)
                .map(e -> {
                    log.info("revokeDirectPendingAssignedAccessRolesOfUser(): eventId={}, pendingAssignedAccessRoleId={}, forDataroomId={}", e.getEventId(), e.getPendingAssignedAccessRoleId(), e.getForDataroomId());
                    return e;
                })
                .map(pendingAssignedAccessRoles::trigger)
                .collect(Collectors.toSet());
    }
}
