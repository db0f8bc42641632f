/*
 * Access right that authorizes the RENAME files action; a role holding it permits a rename when
 * the role's isInScope check accepts the action's target. Instances come only from grant(),
 * because the no-argument constructor is private.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRight;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.commons.model.ActionName;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Data
public final class RenameFileAccessRight extends AccessRight<FilesAction> {

    @Override
    public ActionName authorizes() {
        return FilesActionName.RENAME;
    }

    @Override
    protected boolean isActionAuthorized(final AssignedAccessRole assignedAccessRole,
                                         final FilesAction action) {
        // The role's own scope check on the target decides the result.
        return assignedAccessRole.isInScope(action.getTarget());
    }

    public static AccessRight<FilesAction> grant() {
        return new RenameFileAccessRight();
    }

}
