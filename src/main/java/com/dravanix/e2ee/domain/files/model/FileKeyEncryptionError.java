/*
 * Why encrypted file keys could not be registered or looked up.
 */
package com.dravanix.e2ee.domain.files.model;

import com.dravanix.domain.commons.model.ErrorCode;

public interface FileKeyEncryptionError {
    ErrorCode getReason();
}
