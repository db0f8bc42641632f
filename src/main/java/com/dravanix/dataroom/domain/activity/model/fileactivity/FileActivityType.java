/*
 * Kinds of file event, from viewing and downloading through uploads, edits, status changes and
 * restores.
 */
package com.dravanix.dataroom.domain.activity.model.fileactivity;

public enum FileActivityType {
    VIEW,
    DOWNLOAD,
    VERSION_DOWNLOAD,
    UPLOAD,
    EDIT,
    DELETE,
    ITEM_RESTORED,
    STATUS_SET,
    STATUS_CHANGED,
    STATUS_REMOVED,
    UNKNOWN,
}
