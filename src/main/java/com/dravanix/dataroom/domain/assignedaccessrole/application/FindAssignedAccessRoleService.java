/*
 * Decides how much of one assigned access role a requesting user may read. `find` first loads the
 * role and the requesting user's roles in the same dataroom. It then resolves the target folder
 * once and bundles everything into a `ReadRequest`. Two scope checks run in order: the
 * assign-roles action yields the full role, and the share-files action yields a minimal view. If
 * both checks fail, the result is an error that says whether the folder is missing or access is
 * denied.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleId;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ForFolderAssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.dataroom.domain.folder.model.repositoryPorts.Ancestors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class FindAssignedAccessRoleService {

    private final AssignedAccessRoles assignedAccessRoles;
    private final Folders folders;
    private final Ancestors ancestors;
    private final AuthorizeActions authorizeActions;

    /**
     * Each guard returns early, so not-found and no-dataroom-access take precedence over any
     * authorization result.
     */
    public Either<AssignedAccessRoleErrorCode, ReadableAssignedAccessRole> find(
        UUID rawAssignedAccessRoleId,
        SecutransferUser requestingUser
    ) {
        var foundAssignedAccessRole = assignedAccessRoles.findBy(AssignedAccessRoleId.from(rawAssignedAccessRoleId));
        if (foundAssignedAccessRole.isEmpty()) {
            return Result.fail(AssignedAccessRoleDomainErrorCode.ASSIGNED_ACCESS_ROLE_NOT_FOUND);
        }

        var assignedAccessRole = foundAssignedAccessRole.get();
        // The lookup uses the dataroom of the target role, not a dataroom the caller names. A user
        // with no roles there fails before any action is authorized.
        var accessRolesForUserInDataroom = assignedAccessRoles.findForSecutransferUserForDataroom(
            assignedAccessRole.getInDataroom(),
            requestingUser.getId()
        );
        if (accessRolesForUserInDataroom.isEmpty()) {
            return Result.fail(AssignedAccessRoleDomainErrorCode.USER_HAS_NO_ACCESS_TO_DATAROOM);
        }

        // The folder is loaded once here and shared by both scope checks and `isForMissingFolder`,
        // so it is never fetched twice.
        var request = new ReadRequest(
            assignedAccessRole,
            folderOf(assignedAccessRole),
            requestingUser,
            accessRolesForUserInDataroom.get()
        );
        // The full check runs first, so a user allowed both actions always gets the full role
        // rather than the minimal one.
        if (isAllowedInScope(
            request,
            DataroomActionName.ASSIGN_ACCESS_ROLES,
            FolderActionName.ASSIGN_ACCESS_ROLES
        )) {
            return Result.success(new ReadableAssignedAccessRole.Full(assignedAccessRole));
        }
        if (isAllowedInScope(request, DataroomActionName.SHARE_FILES, FolderActionName.SHARE_FILES)) {
            return Result.success(new ReadableAssignedAccessRole.Minimal(MinimalAssignedAccessRole.from(assignedAccessRole)));
        }
        // A folder role whose folder was not found reports `FOLDER_DOES_NOT_EXIST`. Every other
        // denial reports no access to the role.
        return Result.fail(
            request.isForMissingFolder()
                ? AssignedAccessRoleDomainErrorCode.FOLDER_DOES_NOT_EXIST
                : AssignedAccessRoleDomainErrorCode.USER_HAS_NO_ACCESS_TO_ASSIGNED_ACCESS_ROLE
        );
    }

    /**
     * Only folder-scoped roles trigger a folder lookup. Other roles, and folders the lookup does
     * not find, both give an empty Optional.
     */
    private Optional<Folder> folderOf(AssignedAccessRole assignedAccessRole) {
        return assignedAccessRole instanceof ForFolderAssignedAccessRole forFolderAssignedAccessRole
            ? folders.findBy(forFolderAssignedAccessRole.getForFolder())
            : Optional.empty();
    }

    private boolean isAllowedInScope(
        ReadRequest request,
        DataroomActionName dataroomActionName,
        FolderActionName folderActionName
    ) {
        var dataroomId = request.assignedAccessRole().getInDataroom();
        // The dataroom action is always sent. The folder action is added only when the folder was
        // found, so a missing folder is checked against the dataroom action alone.
        var allowedScope = authorizeActions.authorizeAnyAction(
            dataroomId,
            request.requestingUser().getId(),
            Stream.concat(
                Stream.of(DataroomAction.of(dataroomActionName, dataroomId)),
                request.folder().stream().map(folder -> FolderAction.of(folderActionName, folder))
            ).toArray(Action[]::new)
        );
        // An empty result means at least one of the actions is authorized
        if (allowedScope.isEmpty()) {
            return true;
        }
        // This fallback applies only when neither action was authorized directly. A non-folder
        // role passes if the user holds the folder action in any scope. A folder role delegates to
        // `isAllowedInAnySubfolder` with the folder id and `ancestors`, and a missing folder gives
        // false.
        var accessRolesForUserInDataroom = request.accessRolesOfRequestingUser();
        return !(request.assignedAccessRole() instanceof ForFolderAssignedAccessRole)
            ? accessRolesForUserInDataroom.isAllowedInAnyScope(folderActionName)
            : request.folder()
                .map(folder ->
                    accessRolesForUserInDataroom.isAllowedInAnySubfolder(folder.getId(), folderActionName, ancestors)
                )
                .orElse(false);
    }

    private record ReadRequest(
        AssignedAccessRole assignedAccessRole,
        Optional<Folder> folder,
        SecutransferUser requestingUser,
        AssignedAccessRolesForUserInDataroom accessRolesOfRequestingUser
    ) {
        /**
         * True only for a folder-scoped role whose folder lookup came back empty. A dataroom role
         * is never "missing".
         */
        boolean isForMissingFolder() {
            return assignedAccessRole instanceof ForFolderAssignedAccessRole && folder.isEmpty();
        }
    }
}
