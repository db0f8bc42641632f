/*
 * Whether a file activity was caused by a user or by the system.
 */
package com.dravanix.dataroom.domain.activity.model.fileactivity;

public enum FileActivityActor {
    USER,
    SYSTEM;
}
