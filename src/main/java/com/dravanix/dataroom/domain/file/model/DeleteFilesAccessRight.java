/*
 * Access right that authorizes the files DELETE action only when the action's target lies within
 * the scope of the assigned role.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRight;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.commons.model.ActionName;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Value;

@Value
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeleteFilesAccessRight extends AccessRight<FilesAction> {
    @Override
    public ActionName authorizes() {
        return FilesActionName.DELETE;
    }


    @Override
    protected boolean isActionAuthorized(AssignedAccessRole assignedAccessRole, FilesAction action) {
        return assignedAccessRole.isInScope(action.getTarget());
    }

    /**
     * The constructor is private, so grant is the only way to create this right.
     */
    public static AccessRight<FilesAction> grant() {
        return new DeleteFilesAccessRight();
    }
}
