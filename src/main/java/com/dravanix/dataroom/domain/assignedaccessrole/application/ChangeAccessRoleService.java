/*
 * Changes the access role a user holds in a dataroom or folder, after checking the request step by
 * step and stopping at the first failure. The role name is parsed first. Then the target is
 * resolved to a parent id that is not orphaned. Then the acting user must be allowed to change
 * roles there, the target user must already hold roles in the dataroom, and the dataroom must keep
 * an owner. Only after every check passes does the user's role aggregate produce change events,
 * which are triggered in order through the repository.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ForDataroomAssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.commons.model.parentid.ValidatedParentIdResolver;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ChangeAccessRoleService {
    private final AssignedAccessRoles assignedAccessRoles;
    private final ValidatedParentIdResolver parentIdResolver;
    private final Datarooms datarooms;
    private final Folders folders;
    private final AuthorizeActions authorizeActions;
    private final LastOwnerGuard lastOwnerGuard;

    /**
     * Every failure is returned as a Left and nothing is thrown for domain errors. The success
     * value is the aggregate returned when the first change event is triggered.
     */
    public Either<AssignedAccessRoleError, AssignedAccessRole> changeAccessRole(UUID targetId, UUID userId, String roleName, SecutransferUser authenticatedUser) {
        if (userId == null) {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleValidationErrorCode.USER_ID_IS_NOT_VALID));
        }

        AccessRoleName newRoleName;

        try {
            // The name is upper-cased with the root locale, so "owner" and "Owner" both match
            // OWNER whatever the server locale is. Any name that is not an enum constant ends up
            // in the catch below.
            newRoleName = AccessRoleName.valueOf(roleName.toUpperCase(Locale.ROOT));

        } catch (IllegalArgumentException e) {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleValidationErrorCode.ACCESS_ROLE_DOES_NOT_EXIST));
        }

        // The target may be a folder or a dataroom. A Left from the resolver means the id could
        // not be resolved at all.
        var parentIdOrOrphaned = parentIdResolver.getParentIdEither(targetId);
        var targetUserId = SecutransferUserId.from(userId);

        if (Result.hasFailed(parentIdOrOrphaned)) {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleValidationErrorCode.TARGET_ID_IS_NOT_VALID));
        }

        var parentId = parentIdOrOrphaned.get();

        // A resolved parent that carries an orphaned id is rejected rather than used as a valid
        // place for roles.
        if (parentId.getOrphanedId().isPresent()) {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleValidationErrorCode.DATAROOM_ID_IS_NOT_VALID));
        }

        // The success branch of this Either holds null and only signals that authorization passed.
        // The failure is returned unchanged because its type already matches this method's return
        // type.
        var authorizationEither = validateAuthorizationByParentId(parentId, authenticatedUser);

        if (Result.hasFailed(authorizationEither)) {
            return authorizationEither;
        }

        // Roles are always looked up at dataroom level, even when the target is a folder. This is
        // because all of a user's roles in one dataroom live in one aggregate.
        var assignedAccessRolesForUser = this.assignedAccessRoles.findForSecutransferUserForDataroom(parentId.getInDataroomId(), targetUserId);

        // A record that exists but has no roles is treated the same as no record: the target user
        // is not considered a member.
        if (assignedAccessRolesForUser.isEmpty() || assignedAccessRolesForUser.get().getAccessRolesAssignedToUserForDataroom().isEmpty()) {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleValidationErrorCode.USER_ID_IS_NOT_VALID));
        }

        var foundAssignedAccessRoles = assignedAccessRolesForUser.get();

        // This must run before the change, because it judges the roles as they are now. If the
        // change were applied first, the guard could not tell which owner roles are being removed.
        var error = this.verifyAtLeastOneDataroomOwnerRoleIsPresent(parentId, newRoleName, foundAssignedAccessRoles.getAccessRolesAssignedToUserForDataroom());

        if (error.isPresent()) {
            return Result.fail(AssignedAccessRoleDomainError.from(error.get()));
        }

        // The acting user's id is passed along so the resulting events can record who made the
        // change.
        var changeEither = foundAssignedAccessRoles.change(parentId, newRoleName, authenticatedUser.getId());

        if (Result.hasFailed(changeEither)) {
            return Result.fail(changeEither.getLeft());
        }

        var events = changeEither.get();
        // Only the aggregate from the first event is returned. The other events are triggered
        // afterwards in list order, and their results are discarded.
        var aggregate = this.assignedAccessRoles.trigger(events.getFirst());
        events.stream().skip(1).forEach(this.assignedAccessRoles::trigger);

        return Result.success(aggregate);
    }

    /**
     * A change to OWNER can never remove an owner, so it passes at once. For any other target
     * role, only the user's direct dataroom-level OWNER roles count; roles inherited from a group
     * and roles on folders are ignored. For example, if a user who holds a direct dataroom OWNER
     * role is changed to another role, the guard is asked whether an owner still remains once that
     * role is gone. If none would remain, the change fails with
     * AT_LEAST_ONE_OWNER_ROLE_IS_REQUIRED.
     */
    private Optional<AssignedAccessRoleValidationErrorCode> verifyAtLeastOneDataroomOwnerRoleIsPresent(ParentId parentId, AccessRoleName createdAccessRoleName, Set<AssignedAccessRole> accessRolesForUserInDataroom) {
        if (createdAccessRoleName.equals(AccessRoleName.OWNER)) {
            return Optional.empty();
        }

        var directOwnerRoles = accessRolesForUserInDataroom.stream()
            .filter(ForDataroomAssignedAccessRole.class::isInstance)
            .filter(role -> !role.isGroupDerived())
            .filter(role -> role.getAccessRole().getName().equals(AccessRoleName.OWNER))
            .collect(Collectors.toSet());

        if (!lastOwnerGuard.hasAtLeastOneOwnerAfterRemovingDirectRoles(parentId, directOwnerRoles)) {
            return Optional.of(AssignedAccessRoleValidationErrorCode.AT_LEAST_ONE_OWNER_ROLE_IS_REQUIRED);
        }

        return Optional.empty();
    }

    /**
     * The check is chosen by the kind of parent: folder rules for a folder, dataroom rules for a
     * dataroom. A parent that is neither fails with PARENT_ID_IS_NOT_VALID.
     */
    private Either<AssignedAccessRoleError, AssignedAccessRole> validateAuthorizationByParentId(ParentId parentId, SecutransferUser authenticatedUser) {
        if (parentId.isFolder()) {
            return this.validateFolderAuthorization(parentId, authenticatedUser);

        } else if (parentId.isDataroom()) {
            return this.validateDataroomAuthorization(parentId, authenticatedUser);

        } else {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleValidationErrorCode.PARENT_ID_IS_NOT_VALID));
        }
    }

    private Either<AssignedAccessRoleError, AssignedAccessRole> validateFolderAuthorization(ParentId parentId, SecutransferUser authenticatedUser) {
        var folder = this.folders.findBy(parentId.getFolder());

        if (folder.isEmpty()) {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleValidationErrorCode.FOLDER_ID_IS_NOT_VALID));
        }

        // The authorization check is always made in the context of the containing dataroom. A
        // non-empty result is read as a refusal.
        var authorizedActions = this.authorizeActions.authorizeActions(parentId.getInDataroomId(), authenticatedUser.getId(), FolderAction.of(FolderActionName.CHANGE_ACCESS_ROLES, folder.get()));

        if (!authorizedActions.isEmpty()) {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleValidationErrorCode.IS_NOT_AUTHORIZED));
        }

        return Result.success(null);
    }

    private Either<AssignedAccessRoleError, AssignedAccessRole> validateDataroomAuthorization(ParentId parentId, SecutransferUser authenticatedUser) {
        var dataroom = this.datarooms.findBy(parentId.getInDataroomId());

        if (dataroom.isEmpty()) {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleValidationErrorCode.DATAROOM_ID_IS_NOT_VALID));
        }

        // Unlike the folder case, the dataroom action is built from the loaded dataroom's id, not
        // from the whole entity.
        var authorizedActions = this.authorizeActions.authorizeActions(parentId.getInDataroomId(), authenticatedUser.getId(), DataroomAction.of(DataroomActionName.CHANGE_ACCESS_ROLES, dataroom.get().getId()));

        if (!authorizedActions.isEmpty()) {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleValidationErrorCode.IS_NOT_AUTHORIZED));
        }

        return Result.success(null);
    }
}
