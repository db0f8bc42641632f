/*
 * Gives the domain error codes for failed uploads. Each constant carries a dotted message key.
 */
package com.dravanix.dataroom.domain.file.model;

import lombok.Getter;

@Getter
public enum FileUploadDomainErrorCode implements FileUploadErrorCode {
    FILE_NOT_FOUND("file.not.found"),
    DATAROOM_DOES_NOT_EXIST("dataroom.does.not.exist"),
    FOLDER_DOES_NOT_EXIST("folder.does.not.exist"),
    COULD_NOT_UPLOAD("could.not.upload");

    /**
     * The dotted key returned through the interface getter.
     */
    final String errorCode;

    FileUploadDomainErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

}
