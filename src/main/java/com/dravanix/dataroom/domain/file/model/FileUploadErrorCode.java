/*
 * Marks error codes that belong to file uploads.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.ErrorCode;

public interface FileUploadErrorCode extends ErrorCode {
    @Override
    String getErrorCode();
}
