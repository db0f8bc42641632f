/*
 * Maps a stored activity type string onto this enum case-insensitively, with UNKNOWN_ACTIVITY as
 * the fallback.
 */
package com.dravanix.dataroom.domain.activity.graphql;

import com.dravanix.dataroom.domain.activity.model.ActivityLogType;

public enum FileActivityGraphQlType {
    UPLOAD,
    DOWNLOAD,
    EDIT,
    VERSION_DOWNLOAD,
    VIEW,
    DELETE,
    CLASSIFICATION_SET,
    CLASSIFICATION_CHANGED,
    CLASSIFICATION_DELETED,
    STATUS_SET,
    STATUS_CHANGED,
    STATUS_REMOVED,
    ITEM_RESTORED,
    UNKNOWN_ACTIVITY;

    public static FileActivityGraphQlType from(String type) {
        if (type == null) {
            return UNKNOWN_ACTIVITY;
        }
        String upperCase = type.toUpperCase();

        // Soft deletion has no member of its own and is reported as DELETE.
        if (ActivityLogType.ITEM_SOFT_DELETED.name().equals(upperCase)) {
            return DELETE;
        }

        // Any other string must match a member name after upper-casing, e.g. "download" gives
        // DOWNLOAD; no match gives UNKNOWN_ACTIVITY instead of an exception.
        try {
            return valueOf(upperCase);
        } catch (IllegalArgumentException e) {
            return UNKNOWN_ACTIVITY;
        }
    }
}
