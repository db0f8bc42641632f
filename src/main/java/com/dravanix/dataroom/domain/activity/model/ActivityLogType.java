/*
 * Kinds of change an Activity records, held in its eventType field, which may be null.
 */
package com.dravanix.dataroom.domain.activity.model;

public enum ActivityLogType {
    CLASSIFICATION_SET,
    CLASSIFICATION_CHANGED,
    CLASSIFICATION_DELETED,
    STATUS_SET,
    STATUS_CHANGED,
    STATUS_REMOVED,
    ITEM_RESTORED,
    ITEM_SOFT_DELETED,
    PUBLIC_LINK_CREATED,
    PUBLIC_LINK_DELETED;
}
