/*
 * Gives the two upload strategies, VERSIONING and KEEP_BOTH.
 */
package com.dravanix.dataroom.domain.file.model;

public enum UploadStrategy {
    VERSIONING,
    KEEP_BOTH
}
