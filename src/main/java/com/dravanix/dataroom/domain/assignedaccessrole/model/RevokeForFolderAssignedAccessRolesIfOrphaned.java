/*
 * Revokes one page of assigned roles tied to a folder that no longer exists, and fails with
 * IS_NOT_ORPHANED when the folder is still present. Each role group found revokes all of its own
 * roles as a stream of events. Every event is logged and passed to trigger.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import static com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainErrorCode.IS_NOT_ORPHANED;

import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;

@AllArgsConstructor
@Log4j2
public class RevokeForFolderAssignedAccessRolesIfOrphaned {
    private final AssignedAccessRoles assignedAccessRoles;
    private final Folders folders;

    public Either<AssignedAccessRoleDomainError, Set<AssignedAccessRole>> revokeForFolderAssignedAccessRolesIfOrphaned(FolderId folderId, Pageable pageable) {
        // Results are gathered into a Set, so equal results collapse into one and the order of the
        // page is not kept.
        return folders.exists(folderId) ?
                Result.fail(AssignedAccessRoleDomainError.from(IS_NOT_ORPHANED)) :
                Result.success(assignedAccessRoles.findForFolder(folderId, pageable).stream()
                        .flatMap(AssignedAccessRolesForUserInDataroom::revokeAllAssignedAccessRoles)
                        .peek(revoked -> log.info("revokeForFolderAssignedAccessRolesIfOrphaned(): {}", revoked))
                        .map(assignedAccessRoles::trigger)
                        .collect(Collectors.toSet()));

    }
}
