/*
 * Kinds of stored file activity; rows of type UNKNOWN are rejected when mapped.
 */
package com.dravanix.dataroom.domain.file.model;

public enum FileActivityType {
    VIEW, DOWNLOAD, UPLOAD, DELETE, UNKNOWN;
}
