/*
 * Returns user details for the requested ids, limited to users who hold an access role on the
 * file's parents. The caller must be allowed to preview the file. The size limit is checked first,
 * then that the file exists, then the preview permission. Only after these checks are role holders
 * gathered and the requested ids narrowed to them, and only the ids left over reach the user
 * detail service.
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
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.FilesAction;
import com.dravanix.dataroom.domain.file.model.FilesActionName;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.application.SecutransferUserDetailService;
import com.dravanix.user.domain.user.model.SecutransferUserDetail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class FileAuthorDisplayNamesService {
    /**
     * Requests larger than this fail before any lookup. For example, 101 ids is rejected and 100
     * is accepted.
     */
    public static final int MAX_USER_IDS_PER_LOOKUP = 100;

    private final Files files;
    private final AuthorizeActions authorizeActions;
    private final AssignedAccessRoles assignedAccessRoles;
    private final SecutransferUserDetailService secutransferUserDetailService;

    public Either<AssignedAccessRoleError, List<SecutransferUserDetail>> resolve(FileId fileId, Set<SecutransferUserId> requestedUserIds, SecutransferUserId actingUserId) {
        if (requestedUserIds.size() > MAX_USER_IDS_PER_LOOKUP) {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleValidationErrorCode.TOO_MANY_USER_IDS_REQUESTED));
        }

        var fileOptional = this.files.findById(fileId);
        if (fileOptional.isEmpty()) {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleDomainErrorCode.FILE_DOES_NOT_EXIST));
        }

        var file = fileOptional.get();

        // Preview permission is checked on the file's parent in the context of its containing
        // dataroom, and an empty refusal list means allowed.
        var canPreview = this.authorizeActions.authorizeActions(
                file.getContainingDataroomId(),
                actingUserId,
                FilesAction.of(FilesActionName.PREVIEW, file.getParentId())
            )
            .isEmpty();

        if (!canPreview) {
            return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleDomainErrorCode.USER_HAS_NO_ACCESS_TO_FILE));
        }

        // This gathers every user holding a role on any of the file's parents, across all per-user
        // role records.
        var assignedUserIds = this.assignedAccessRoles.findForFileParents(file).stream()
            .map(AssignedAccessRolesForUserInDataroom::getAccessRolesAssignedToUserForDataroom)
            .flatMap(Collection::stream)
            .map(AssignedAccessRole::getToSecutransferUser)
            .collect(Collectors.toSet());

        // Requested ids with no role there are dropped silently instead of causing an error. For
        // example, asking for {A, B} when only A holds a role yields details for A alone.
        var filteredUserIds = requestedUserIds.stream()
            .filter(assignedUserIds::contains)
            .collect(Collectors.toSet());

        if (filteredUserIds.isEmpty()) {
            // This returns early so the detail service is never called with an empty set.
            return Result.success(List.of());
        }

        // The list follows the iteration order of the returned map's values, so the order of the
        // request is not kept.
        return Result.success(List.copyOf(this.secutransferUserDetailService.getUserDetails(filteredUserIds).values()));
    }
}
