/*
 * Kinds of change carried by a DataroomContentChanged event: additions, new file versions, plain
 * removals, removals with a specific cause (disallowed MIME type, disallowed encrypted file, virus
 * found, failed review), moves and renames. Moves use two constants, MOVED_TO and MOVED_FROM,
 * whose documentation is identical. Which of the two a given event carries is decided where the
 * event is built.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.application;

public enum DataroomContentChangedType {

    /**
     * Type used when a dataroom content is added to the dataroom.
     */
    ADDED,

    /**
     * Type used when a new version is added to a file.
     */
    VERSION_ADDED,

    /**
     * Type used when a dataroom content (folder or file) is removed from the dataroom.
     */
    REMOVED,

    /**
     * Type used when a file was removed because its Mime Type is not allowed.
     */
    REMOVED_MIME_TYPE_NOT_ALLOWED,

    /**
     * Type used when a file was removed because encrypted files are not allowed.
     */
    REMOVED_ENCRYPTED_FILE_NOT_ALLOWED,

    /**
     * Type used when a file was removed because there was a virus found in it.
     */
    REMOVED_VIRUS,

    /**
     * Type used when a file was removed because its review failed.
     */
    REMOVED_FILE_REVIEW_FAILED,

    /**
     * Type used when a dataroom content (folder or file) was moved from one folder to an other.
     */
    MOVED_TO,

    /**
     * Type used when a dataroom content (folder or file) was moved from one folder to an other.
     */
    MOVED_FROM,

    /**
     * Type used when an dataroom content (folder or file) was renamed.
     */
    RENAMED
}
