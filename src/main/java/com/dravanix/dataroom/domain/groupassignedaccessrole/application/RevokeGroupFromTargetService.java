/*
 * Revokes every role a user group holds on a dataroom or folder target, including roles on folders
 * beneath a folder target, in one transaction. The public method checks the group id and target,
 * then checks that the caller is a sys admin or may run the revoke action. It then collects the
 * matching assignments and refuses if that would leave no owner. Only then does it revoke, persist
 * and publish each change. Each failed check returns a failed Either instead of throwing.
 */
package com.dravanix.dataroom.domain.groupassignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.application.LastOwnerGuard;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.parent.Parent;
import com.dravanix.dataroom.domain.commons.model.parent.ValidatedParentResolver;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.repositoryPorts.Ancestors;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRole;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRoles;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.events.AccessRoleForGroupRevoked;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.application.IsSysAdminService;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class RevokeGroupFromTargetService {
    private final ValidatedParentResolver validatedParentResolver;
    private final AuthorizeActions authorizeActions;
    private final IsSysAdminService isSysAdminService;
    private final GroupAssignedAccessRoles groupAssignedAccessRoles;
    private final DomainEventPublisher domainEventPublisher;
    private final Ancestors ancestors;
    private final LastOwnerGuard lastOwnerGuard;

    @Transactional
    public Either<AssignedAccessRoleError, List<GroupAssignedAccessRole>> revokeGroupFromTarget(
            UUID targetId, UUID groupToRevokeId, SecutransferUser initiatingUser) {
        // A missing group id fails at once, before any target lookup or authorization work.
        if (groupToRevokeId == null) {
            return Result.fail(AssignedAccessRoleValidationError.from(AssignedAccessRoleValidationErrorCode.GROUP_IDS_MUST_NOT_BE_EMPTY,
                    DefaultArgumentNameCode.GROUP_IDS, ValidationErrorCode.BLANK));
        }
        // The resolver's own error is wrapped, so callers see one target-invalid code whether the
        // id is unknown or malformed.
        var validatedParent = validatedParentResolver.getParentEither(targetId);
        if (validatedParent.isLeft()) {
            return Result.fail(AssignedAccessRoleValidationError.from(AssignedAccessRoleValidationErrorCode.TARGET_ID_IS_NOT_VALID,
                    validatedParent.getLeft()));
        }
        var parent = validatedParent.get();
        // A resolved but unavailable target, such as a deleted one, is rejected with the same code
        // but a deleted-specific reason.
        if (!parent.isAvailable()) {
            return Result.fail(AssignedAccessRoleValidationError.from(AssignedAccessRoleValidationErrorCode.TARGET_ID_IS_NOT_VALID,
                    DefaultArgumentNameCode.ID, ValidationErrorCode.IS_DELETED));
        }
        // Sys admins skip the per-target check. Everyone else needs the revoke action on this
        // exact folder or dataroom.
        if (!isSysAdminService.isSysAdmin(initiatingUser.getId())
                && !isAuthorizedToRevokeGroupAccessRole(parent, initiatingUser)) {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleValidationErrorCode.IS_NOT_AUTHORIZED));
        }
        var groupId = SecutransferUserGroupId.from(groupToRevokeId);
        var toRevoke = findAssignmentsToRevoke(groupId, parent);
        // An empty match means the group holds nothing under this target. It is reported as a
        // validation error, not as a successful no-op.
        if (toRevoke.isEmpty()) {
            return Result.fail(AssignedAccessRoleValidationError.from(AssignedAccessRoleValidationErrorCode.ONLY_EXISTING_GROUPS_CAN_BE_REVOKED,
                    DefaultArgumentNameCode.GROUP_IDS,
                    ValidationErrorCode.DOES_NOT_EXIST));
        }
        // The whole batch goes to the guard, so ownership is judged after all these roles are
        // removed together, not one at a time.
        if (!lastOwnerGuard.hasAtLeastOneOwnerAfterRemovingGroupRole(parent.asParentId(), toRevoke)) {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleValidationErrorCode.AT_LEAST_ONE_OWNER_ROLE_IS_REQUIRED));
        }
        var events = new ArrayList<AccessRoleForGroupRevoked>();
        var persistedRoles = new ArrayList<GroupAssignedAccessRole>();
        // Each revoke yields an event. Persisting it returns the stored role, and that role is
        // what the caller gets back.
        for (var persisted : toRevoke) {
            var event = persisted.revoke();
            persistedRoles.add(groupAssignedAccessRoles.persistChange(event));
            events.add(event);
        }
        // Publishing only after the loop means no event goes out if any persist throws partway
        // through.
        events.forEach(domainEventPublisher::publish);
        return Result.success(persistedRoles);
    }

    /**
     * Loads every assignment of the group and filters in memory. A folder target keeps only folder
     * assignments on that folder or one of its descendants. Any other parent keeps every
     * assignment in the same dataroom, folder ones included. Example: the group has roles on
     * dataroom D, on folder F inside D, and on folder G in another dataroom. Revoking on D returns
     * the D and F roles, while revoking on F returns only F's.
     */
    private List<GroupAssignedAccessRole> findAssignmentsToRevoke(SecutransferUserGroupId groupId, Parent parent) {
        var allAssignments = groupAssignedAccessRoles.findAllForGroup(groupId);
        return switch (parent) {
            case Folder folder -> {
                var folderAndDescendants = folderAndDescendantIds(folder.getId());
                yield allAssignments.stream()
                        .filter(a -> a.getForParent().isFolder()
                                && folderAndDescendants.contains(a.getForParent().getFolder()))
                        .toList();
            }
            default -> {
                var dataroomId = parent.asParentId().getInDataroomId();
                yield allAssignments.stream()
                        .filter(a -> a.getForParent().getInDataroomId().equals(dataroomId))
                        .toList();
            }
        };
    }

    /**
     * The target folder is added explicitly so its own assignments match. The set gives fast
     * contains checks in the filter and absorbs duplicates.
     */
    private Set<FolderId> folderAndDescendantIds(FolderId folderId) {
        var ids = new HashSet<FolderId>();
        ids.add(folderId);
        ancestors.getAllDescendants(folderId.getId()).stream().map(FolderId::from).forEach(ids::add);
        return ids;
    }

    /**
     * Builds the revoke action for the target's kind and asks the authorizer within the containing
     * dataroom. An empty result means nothing was denied, so the caller is allowed. Any parent
     * that is neither a folder nor a dataroom is refused outright.
     */
    private boolean isAuthorizedToRevokeGroupAccessRole(Parent parent, SecutransferUser initiatingUser) {
        Action action;
        DataroomId dataroomId;
        switch (parent) {
            case Folder folder -> {
                dataroomId = folder.getContainingDataroomId();
                action = FolderAction.of(FolderActionName.REVOKE_ACCESS_ROLES, folder);
            }
            case Dataroom dataroom -> {
                dataroomId = dataroom.getId();
                action = DataroomAction.of(DataroomActionName.REVOKE_ACCESS_ROLES, dataroom.getId());
            }
            default -> {
                return false;
            }
        }
        return authorizeActions.authorizeActions(dataroomId, initiatingUser.getId(), action).isEmpty();
    }
}
