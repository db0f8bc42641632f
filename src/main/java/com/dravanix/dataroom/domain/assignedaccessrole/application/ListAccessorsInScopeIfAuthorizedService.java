/*
 * Returns every assigned access role visible at a scope, provided the caller may list roles there.
 * A switch on the parent type picks dataroom or folder handling. Each branch authorizes the list
 * action first and only then collects roles into a list. Folders also include roles found in their
 * subtree. Authorization failures become one fixed error code, and other parent types fail
 * validation.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.parent.Parent;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ListAccessorsInScopeIfAuthorizedService {

    private final AuthorizeActions authorizeActions;
    private final AssignedAccessRoles assignedAccessRoles;

    public Either<AssignedAccessRoleError, List<AssignedAccessRole>> of(Parent parent, SecutransferUserId userId) {
        // Authorization must succeed before the repository is queried, so a denied caller triggers
        // no role lookups.
        return switch (parent) {
            case Dataroom dataroom -> {
                DataroomId dataroomId = dataroom.getId();
                var maybeAuthorizeError = authorizeForDataroom(dataroomId, userId);
                if (maybeAuthorizeError.isPresent()) yield Result.fail(maybeAuthorizeError.get());
                else yield Result.success(of(dataroomId));
            }
            case Folder folder -> {
                var maybeAuthorizeError = authorizeForFolder(folder, userId);
                if (maybeAuthorizeError.isPresent()) yield Result.fail(maybeAuthorizeError.get());
                else yield Result.success(of(folder));
            }
            default -> Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleValidationErrorCode.PARENT_ID_IS_NOT_VALID));
        };
    }

    /**
     * The dataroom branch uses `findAllForDataroom`, not the dataroom-only finder that
     * `ListAccessService` uses.
     */
    private List<AssignedAccessRole> of(DataroomId dataroomId) {
        List<AssignedAccessRole> accessorsInScope = new ArrayList<>();
        addToResult(assignedAccessRoles.findAllForDataroom(dataroomId), accessorsInScope);
        return accessorsInScope;
    }

    /**
     * Roles on the folder and its parents are appended first, then roles in the folder's subtree.
     * The list is never de-duplicated, so a role returned by both lookups appears twice.
     */
    private List<AssignedAccessRole> of(Folder folder) {
        List<AssignedAccessRole> accessorsInScope = new ArrayList<>();
        addToResult(assignedAccessRoles.findForFolderAndParents(folder), accessorsInScope);
        accessorsInScope.addAll(assignedAccessRoles.findInSubtreeOf(folder.getId()));
        return accessorsInScope;
    }

    /**
     * Appends every role of every per-user group to the given list, in stream order. The list is
     * mutated in place.
     */
    private void addToResult(
        Set<AssignedAccessRolesForUserInDataroom> accessorsForUserInDataroom,
        List<AssignedAccessRole> accessorsInScope
    ) {
        accessorsForUserInDataroom.stream().flatMap(
            dataroom -> dataroom.getAccessRolesAssignedToUserForDataroom().stream()
        ).forEach(accessorsInScope::add);
    }

    /**
     * Maps any non-empty authorization result to the fixed not-authorized error. An empty result
     * means the caller is allowed.
     */
    private Optional<AssignedAccessRoleError> authorizeForDataroom(DataroomId dataroomId, SecutransferUserId userId) {
        var maybeAuthorizeError = authorizeActions.authorizeActions(
            dataroomId,
            userId,
            DataroomAction.of(DataroomActionName.LIST_ASSIGNED_ACCESS_ROLES, dataroomId)
        );
        if (!maybeAuthorizeError.isEmpty()) return Optional.of(AssignedAccessRoleDomainError.from(AssignedAccessRoleDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_LIST_ASSIGNED_ACCESS_ROLES));
        else return Optional.empty();
    }

    /**
     * Checks the folder action against the folder's containing dataroom, in the same way as the
     * dataroom variant.
     */
    private Optional<AssignedAccessRoleError> authorizeForFolder(Folder folder, SecutransferUserId userId) {
        var maybeAuthorizeError = authorizeActions.authorizeActions(
            folder.getContainingDataroomId(),
            userId,
            FolderAction.of(FolderActionName.LIST_ASSIGNED_ACCESS_ROLES, folder)
        );
        if (!maybeAuthorizeError.isEmpty()) return Optional.of(AssignedAccessRoleDomainError.from(AssignedAccessRoleDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_LIST_ASSIGNED_ACCESS_ROLES));
        else return Optional.empty();
    }
}
