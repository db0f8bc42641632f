/*
 * Decides whether a user may change a file by looking up the roles assigned to that user on that
 * file. A failed lookup counts as no access, and a single OWNER or EDITOR role among the results
 * is enough to grant it.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class HasUserWriteAccessOverFileService {
    private final FindAssignedAccessRoleService findAssignedAccessRoleService;

    public boolean hasWriteAccess(File file, SecutransferUser user) {
        var resultEither = findAssignedAccessRoleService.findForFileAndUser(file, user);

        if (Result.hasFailed(resultEither)) {
            return false;
        }

        // An empty role list returns false, because anyMatch finds nothing to match.
        return resultEither.get().stream().anyMatch(r -> {
            var accessRoleName = r.getAccessRole().getName();
            return accessRoleName == AccessRoleName.OWNER || accessRoleName == AccessRoleName.EDITOR;
        });
    }
}
