/*
 * Lists the kinds of deletion-period activity: added, updated or removed.
 */
package com.dravanix.dataroom.domain.file.model;

public enum DataroomActivityType {
    DELETION_PERIOD_ADDED, DELETION_PERIOD_UPDATED, DELETION_PERIOD_REMOVED
}
