/*
 * Lists the operations that can be named in a DataroomAction, as ActionName values.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.dataroom.domain.commons.model.ActionName;

public enum DataroomActionName implements ActionName {
    /**
     * Declaration order fixes ordinal() and values(), so inserting a constant shifts the ordinals
     * of all constants after it.
     */
    DELETE,
    SHARE_FILES,
    ASSIGN_ACCESS_ROLES,
    CHANGE_ACCESS_ROLES,
    REVOKE_ACCESS_ROLES,
    LIST_ASSIGNED_ACCESS_ROLES,
    SHARE_FOLDER,
    DOWNLOAD,
    RENAME,
    CREATE_DELETION_PERIOD,
    REMOVE_DELETION_PERIOD,
    MANAGE_PUBLIC_LINK,
    READ_PUBLIC_LINK
}
