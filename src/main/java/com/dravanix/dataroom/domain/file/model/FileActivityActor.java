/*
 * Whether a person or the system caused a file activity.
 */
package com.dravanix.dataroom.domain.file.model;

public enum FileActivityActor {
    USER, SYSTEM;
}
