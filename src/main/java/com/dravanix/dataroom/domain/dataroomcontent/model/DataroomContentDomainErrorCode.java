/*
 * Failure reasons shared by dataroom content operations such as access checks, deletion, moving,
 * path handling and folder creation. Each constant maps to a dotted message key through
 * getErrorCode, so renaming a key changes what callers receive.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import lombok.Getter;

public enum DataroomContentDomainErrorCode implements DataroomContentErrorCode {

    /**
     * Access and existence failures for the dataroom and for the content id being acted on.
     */
    USER_HAS_NO_ACCESS_TO_DATAROOM("user.has.no.access.to.dataroom"),
    CONTENT_ID_DOES_NOT_EXIST("content.id.does.not.exist"),
    USER_HAS_NO_ACCESS("user.has.no.access"),
    PARENT_DOES_NOT_EXIST("parent.does.not.exist"),
    MORE_THAN_ONE_PARENT_FOUND("more.than.one.parent.found"),
    MORE_THAN_ONE_ORIGIN_FOUND("more.than.one.origin.found"),
    /**
     * Failures while selecting files for deletion or finding orphaned content.
     */
    EXCEPTED_FILES_NOT_IN_DATAROOM("excepted.files.not.in.dataroom"),
    FILE_NOT_FOUND("file.not.found"),
    FOLDER_NOT_FOUND("folder.not.found"),
    NEITHER_FILE_NOR_FOLDER_IS_FOUND("neither.file.nor.folder.is.found"),
    USER_HAS_NO_ACCESS_TO_FILE("user.has.no.access.to.file"),
    DATAROOM_IS_EMPTY("dataroom.is.empty"),
    NO_FILES_SELECTED_FOR_DELETION("no.files.selected.for.deletion"),
    SELECTED_FILES_DO_NOT_EXIST("selected.files.do.not.exist"),
    FILES_NOT_ORPHANED("files.not.orphaned"),
    USER_HAS_NO_ACCESS_TO_FOLDER("user.has.no.access.to.folder"),
    IS_NOT_ORPHANED("is.not.orphaned"),
    USER_HAS_NO_PERMISSION_TO_CREATE_FOLDER("user.has.no.permission.to.create.folder"),
    FOLDER_NOT_IN_PARENT("folder.not.in.parent"),
    /**
     * Folder-tree rules for creating folders and moving content: nesting depth, missing folders,
     * moving a folder into its own subfolder and moving across datarooms.
     */
    TOO_MANY_NESTED_FOLDERS("too.many.nested.folders"),
    NOT_ALL_FOLDERS_EXISTS("not.all.folders.exists"),
    USER_IS_NOT_AUTHORIZED_TO_MOVE_CONTENT("user.is.not.authorized.to.move.content"),
    CAN_NOT_MOVE_FOLDER_INTO_SUBFOLDER("can.not.move.folder.into.subfolder"),
    MOVE_INTO_ANOTHER_DATAROOM("move.into.another.dataroom"),
    /**
     * Per-item authorization failures. These are separate from the general move failure above so
     * that a caller can tell which kind of item was refused.
     */
    USER_IS_NOT_AUTHORIZED_TO_MOVE_FOLDER("user.is.not.authorized.to.move.folder"),
    USER_IS_NOT_AUTHORIZED_TO_MOVE_FILE("user.is.not.authorized.to.move.file"),
    USER_IS_NOT_AUTHORIZED_TO_DELETE_FILE("user.is.not.authorized.to.delete.file"),
    NOT_THE_LATEST_VERSION("not.the.latest.version"),
    USER_IS_NOT_AUTHORIZED_TO_VIEW_FILE_ACTIVITY("user.is.not.authorized.to.view.file.activity"),
    PARENT_ID_ADDRESSES_DIFFERENT_DATAROOM_ID("parent.id.addresses.different.dataroom.id"),
    FEATURE_IS_DISABLED("feature.is.disabled"),
    DATAROOM_DOES_NOT_EXIST("dataroom.does.not.exist"),
    FILE_NAME_ALREADY_EXISTS("file.name.already.exists"),
    USER_IS_NOT_AUTHORIZED_TO_VIEW_FILE_VERSIONS("user.is.not.authorized.to.view.file.versions"),
    /**
     * Failures while resolving content types and path segments into parent folders.
     */
    UNKNOWN_CONTENT_TYPE("unknown.dataroom.content.type"),
    PATH_LENGTH_MISMATCH("path.length.mismatch"),
    PARENT_ID_MISSING("parent.id.missing"),
    PATH_INVALID("path.invalid"),
    DATAROOM_NOT_AVAILABLE("dataroom.not.available"),
    FOLDER_NOT_AVAILABLE("folder.not.available"),
    NO_PARENT_FOLDER_SEGMENT_FOUND("no.parent.folder.segment.found"),
    FOLDER_CREATION_FAILED("folder.creation.failed"),
    /**
     * The semicolon ends the constants; the key field and constructor follow.
     */
    USER_NOT_FOUND("user.not.found");

    @Getter
    final String errorCode;

    DataroomContentDomainErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
