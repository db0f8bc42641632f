/*
 * Names the kinds of change an ActivityLogRequest can record, each mapped to the ActivityLogType
 * of the same name.
 */
package com.dravanix.dataroom.domain.activity.application;

public enum ActivityLogRequestType {
    CLASSIFICATION_SET,
    CLASSIFICATION_CHANGED,
    CLASSIFICATION_DELETED,
    STATUS_SET,
    STATUS_CHANGED,
    STATUS_REMOVED,
    ITEM_RESTORED,
    ITEM_SOFT_DELETED,
    PUBLIC_LINK_CREATED,
    PUBLIC_LINK_DELETED
}
