/*
 * Enumerates the folder-domain failure reasons, each bound to a fixed dotted string key.
 * getErrorCode returns that key, which is how the enum satisfies FolderErrorCode and ErrorCode.
 * The key, not the constant name, is what leaves the enum.
 */
package com.dravanix.dataroom.domain.folder.model.error;

import lombok.AccessLevel;
import lombok.Getter;

public enum FolderDomainErrorCode implements FolderErrorCode {

    IS_NOT_ORPHANED("is.not.orphaned"),
    DATAROOM_IS_NOT_AVAILABLE("dataroom.is.not.available"),
    FOLDER_IS_NOT_AVAILABLE("folder.is.not.available"),
    USER_IS_NOT_AUTHORIZED_TO_CREATE_FOLDER("user.is.not.authorized.to.create.folder"),
    USER_HAS_NO_ACCESS("user.has.no.access"),
    FOLDER_NOT_IN_PARENT("folder.not.in.parent"),
    TOO_MANY_NESTED_FOLDERS("too.many.nested.folders"),
    NOT_ALL_FOLDERS_EXISTS("not.all.folders.exists"),
    /**
     * Key strings do not always mirror constant names; this one, FOLDER_DOES_NOT_EXIST and
     * PARENT_ID_ADDRESSES_FOLDER_FROM_DIFFERENT_DATAROOM differ. Search by the key string when
     * tracing an error back.
     */
    FOLDER_NAME_DOES_ALREADY_EXISTS("folder.name.already.exists"),
    CAN_NOT_MOVE_FOLDER_INTO_SUBFOLDER("can.not.move.folder.into.subfolder"),
    USER_IS_NOT_AUTHORIZED_TO_MOVE_FOLDER("user.is.not.authorized.to.move.folder"),
    MORE_THAN_ONE_PARENT_FOUND("more.than.one.parent.found"),
    MOVE_INTO_ANOTHER_DATAROOM("move.into.another.dataroom"),
    PARENT_FOLDER_DOES_NOT_EXIST("parent.folder.does.not.exist"),
    PARENT_ID_ADDRESSES_DIFFERENT_DATAROOM_ID("parent.id.addresses.different.dataroom.id"),
    PARENT_ID_ADDRESSES_FOLDER_FROM_DIFFERENT_DATAROOM("parent.id.addressed.folder.from.different.dataroom"),
    USER_IS_NOT_AUTHORIZED_TO_RENAME_FOLDER("user.is.not.authorized.to.rename.folder"),
    FOLDER_DOES_NOT_EXIST("folder.does.not.exists"),
    /**
     * Fallback that FolderDomainError uses for any code it cannot map.
     */
    UNKNOWN_ERROR("folder.unknown.error"),
    CANNOT_RESTORE_NON_DELETED_FOLDER("cannot.restore.non.deleted.folder");

    @Getter(AccessLevel.PUBLIC)
    final String errorCode;
    
    FolderDomainErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
