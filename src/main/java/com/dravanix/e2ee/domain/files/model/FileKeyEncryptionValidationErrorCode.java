/*
 * Error codes of file key requests.
 */
package com.dravanix.e2ee.domain.files.model;

import com.dravanix.domain.commons.model.ErrorCode;

public enum FileKeyEncryptionValidationErrorCode implements ErrorCode {
    FILE_DOES_NOT_EXIST,
    LIMIT_FOR_FIND_SECUPASSES_INVALID,
    USER_FILE_ENCRYPTION_KEYS_INVALID,
    USER_IS_NOT_AUTHORIZED_TO_REGISTER_USER_FILE_ENCRYPTION_KEYS;

    /**
     * Unlike ValidationErrorCode, the error code is the constant's own name, so renaming a
     * constant changes what callers receive.
     */
    @Override
    public String getErrorCode() {
        return name();
    }
}
