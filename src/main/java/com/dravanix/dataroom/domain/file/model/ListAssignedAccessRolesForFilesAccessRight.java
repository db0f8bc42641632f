/*
 * Grants the right to list assigned access roles for files, allowing an action only when its
 * target lies within the scope of the assigned role being checked. Instances come from grant,
 * since the constructor is private.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRight;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.commons.model.ActionName;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.Value;

@Value
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ListAssignedAccessRolesForFilesAccessRight extends AccessRight<FilesAction> {

    @Override
    public ActionName authorizes(){
        return FilesActionName.LIST_ASSIGNED_ACCESS_ROLES;
    }

    @Override
    protected boolean isActionAuthorized(AssignedAccessRole assignedAccessRole, FilesAction action) {
        // Scope is the only condition checked here; nothing else about the action is inspected.
        return assignedAccessRole.isInScope(action.getTarget());
    }

    /**
     * Returns a new instance typed as the base AccessRight<FilesAction>.
     */
    public static AccessRight<FilesAction> grant() {
        return new ListAssignedAccessRolesForFilesAccessRight();
    }
}

//Local Variables:
//mode: java
//c-basic-offset: 4
//tab-width: 4
//End:
