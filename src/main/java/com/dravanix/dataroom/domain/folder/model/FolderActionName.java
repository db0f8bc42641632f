/*
 * Names the folder operations an Action can carry, from deletion and download to access roles and
 * public links.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.commons.model.ActionName;

public enum FolderActionName implements ActionName {
    DELETE,
    DOWNLOAD,
    SHARE_FILES,
    SHARE_FOLDER,
    ASSIGN_ACCESS_ROLES,
    CHANGE_ACCESS_ROLES,
    REVOKE_ACCESS_ROLES,
    LIST_ASSIGNED_ACCESS_ROLES,
    RENAME,
    MANAGE_PUBLIC_LINK,
    READ_PUBLIC_LINK;
}
