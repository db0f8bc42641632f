/*
 * Concrete file-status errors. Each one carries a fixed kebab-case code string, which getErrorCode
 * returns.
 */
package com.dravanix.dataroom.domain.file.filestatus.model;

public enum FileStatusErrorCode implements FileStatusError {

    OPERATION_NOT_ALLOWED("operation-not-allowed"),
    FILE_NOT_FOUND("file-not-found"),
    USER_IS_NOT_AUTHORISED("user-is-not-authorised"),
    INVALID_OPERATION("invalid-operation"),
    DATAROOM_NOT_FOUND("dataroom-not-found"),
    /**
     * SetFileStatus returns this when the requested status equals the current one.
     */
    NOT_CHANGED("not-changed");

    private final String errorCode;

    FileStatusErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }
}
