/*
 * Access right that authorizes the files view-versions action: a role passes when the action's
 * target lies within the role's scope, and grant() hands out a new instance typed as a generic
 * files access right.
 */
package com.dravanix.dataroom.domain.deletionperiod.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRight;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.commons.model.ActionName;
import com.dravanix.dataroom.domain.file.model.FilesAction;
import com.dravanix.dataroom.domain.file.model.FilesActionName;

public class ManageVersionsForFileAccessRight extends AccessRight<FilesAction> {

    @Override
    public ActionName authorizes() {
        return FilesActionName.VIEW_VERSIONS;
    }

    @Override
    public boolean isActionAuthorized(AssignedAccessRole accessRole, FilesAction action) {
        // Only the target's scope is checked, so any role whose scope covers the file grants it,
        // whatever else the role allows.
        return accessRole.isInScope(action.getTarget());
    }

    public static AccessRight<FilesAction> grant() {
        return new ManageVersionsForFileAccessRight();
    }
}
