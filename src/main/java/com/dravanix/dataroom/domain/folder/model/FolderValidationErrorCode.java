/*
 * Folder validation failures, each tied to a fixed dot-separated error code string returned by
 * getErrorCode.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.folder.model.error.FolderErrorCode;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum FolderValidationErrorCode implements FolderErrorCode {

    FOLDER_NAME_ALREADY_IN_PLACE("folder.name.already.in.place"),
    FOLDER_NAME_IS_NOT_VALID("folder.name.is.not.valid"),
    FOLDER_ID_IS_NOT_VALID("folder.id.is.not.valid"),
    PARENT_DOES_NOT_EXIST("parent.does.not.exist");

    @Getter
    String errorCode;
}
