/*
 * File status values; SetFileStatus treats NONE as having no stored row.
 */
package com.dravanix.dataroom.domain.file.filestatus.model;

public enum FileStatus {

    NONE,
    TO_DO,
    IN_PROGRESS,
    DONE,
    REJECTED

}
