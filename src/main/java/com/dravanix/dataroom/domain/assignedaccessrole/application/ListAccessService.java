/*
 * Builds an access overview for a dataroom or folder. It dispatches on the concrete parent type,
 * authorizes the list-assigned-access-roles action for that scope, and then gathers three
 * collections. These are the direct role assignments flattened into one set, the pending
 * assignments, and the group assignments for the parent and its ancestors. A parent that is
 * neither a dataroom nor a folder fails validation.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.application.dto.AccessOverview;
import com.dravanix.dataroom.domain.assignedaccessrole.application.dto.IndividualAccess;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.parent.Parent;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRoles;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Lists access at a given scope. If the requesting user is authorized for {@code listAssignedAccessRoles}
 * at the given scope, returns the individual accesses with the pending ones, and the group accesses.
 * For a folder, the accesses of its parents are included as well.
 */
@Service
@AllArgsConstructor
public class ListAccessService {

    private final AssignedAccessRoles assignedAccessRoles;
    private final PendingAssignedAccessRoles pendingAssignedAccessRoles;
    private final GroupAssignedAccessRoles groupAssignedAccessRoles;
    private final AuthorizeActions authorizeActions;

    /**
     * The authorization call and all three lookups run inside one read-only transaction, so they
     * read consistently.
     */
    @Transactional(readOnly = true)
    public Either<AssignedAccessRoleError, AccessOverview> of(Parent parent, SecutransferUserId actingUserId) {
        // The Dataroom check comes first. A parent matching neither type falls through to the
        // validation error.
        if (parent instanceof Dataroom dataroom) return forDataroom(dataroom, actingUserId);
        if (parent instanceof Folder folder) return forFolder(folder, actingUserId);
        return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleValidationErrorCode.PARENT_ID_IS_NOT_VALID));
    }

    private Either<AssignedAccessRoleError, AccessOverview> forDataroom(
        Dataroom dataroom,
        SecutransferUserId actingUserId
    ) {
        DataroomId dataroomId = dataroom.getId();
        var maybeAuthorizeError = authorizeActions.authorizeActions(
            dataroomId,
            actingUserId,
            DataroomAction.of(DataroomActionName.LIST_ASSIGNED_ACCESS_ROLES, dataroomId)
        );
        // Any non-empty authorization result counts as a denial. Its content is dropped and
        // replaced by the fixed not-authorized code.
        if (!maybeAuthorizeError.isEmpty()) {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_LIST_ASSIGNED_ACCESS_ROLES));
        }
        // This lookup is dataroom-only, so roles on folders inside the dataroom are not included
        // here.
        Set<AssignedAccessRole> individual = flatten(assignedAccessRoles.findForDataRoomOnly(dataroomId));
        // Groups use parent-and-ancestors for both scopes. For a dataroom, this receives the
        // dataroom's own parent id.
        var groups = groupAssignedAccessRoles.findAllForParentAndAncestors(dataroom.asParentId());
        var pending = pendingAssignedAccessRoles.findForDataRoomOnly(dataroomId).toList();

        return Result.success(new AccessOverview(new IndividualAccess(individual, pending), groups));
    }

    private Either<AssignedAccessRoleError, AccessOverview> forFolder(
        Folder folder,
        SecutransferUserId actingUserId
    ) {
        // Folder authorization is evaluated within the folder's containing dataroom.
        var maybeAuthorizeError = authorizeActions.authorizeActions(
            folder.getContainingDataroomId(),
            actingUserId,
            FolderAction.of(FolderActionName.LIST_ASSIGNED_ACCESS_ROLES, folder)
        );
        if (!maybeAuthorizeError.isEmpty()) {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_LIST_ASSIGNED_ACCESS_ROLES));
        }
        // For a folder, direct roles on the folder and on its parents are merged, matching the
        // pending lookup below.
        Set<AssignedAccessRole> individual = flatten(assignedAccessRoles.findForFolderAndParents(folder));
        var groups = groupAssignedAccessRoles.findAllForParentAndAncestors(folder.asParentId());
        var pending = pendingAssignedAccessRoles.findForFolderAndParents(folder).toList();

        return Result.success(new AccessOverview(new IndividualAccess(individual, pending), groups));
    }

    /**
     * Each user's role group is opened and merged into one set. Roles that compare equal collapse
     * into a single entry.
     */
    private static Set<AssignedAccessRole> flatten(Set<AssignedAccessRolesForUserInDataroom> grouped) {
        return grouped.stream()
            .map(AssignedAccessRolesForUserInDataroom::getAccessRolesAssignedToUserForDataroom)
            .flatMap(Collection::stream)
            .collect(Collectors.toSet());
    }
}
