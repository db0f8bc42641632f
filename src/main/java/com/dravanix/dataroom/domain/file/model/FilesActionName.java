/*
 * Names the actions a FilesAction can carry, from deletion and downloads to setting a file's
 * status.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.ActionName;

public enum FilesActionName implements ActionName {

    DELETE,
    DOWNLOAD,
    PREVIEW,
    LIST_ASSIGNED_ACCESS_ROLES,
    RENAME,
    VIEW_ACTIVITIES,
    VIEW_DELETION_DATE,
    VIEW_VERSIONS,
    DOWNLOAD_VERSIONS,
    SET_FILE_STATUS
}
