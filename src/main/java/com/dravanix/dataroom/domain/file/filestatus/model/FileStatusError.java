/*
 * Subtype of ErrorCode that narrows the error side of file-status results.
 */
package com.dravanix.dataroom.domain.file.filestatus.model;

import com.dravanix.domain.commons.model.ErrorCode;

public interface FileStatusError extends ErrorCode {

    @Override
    String getErrorCode();

}
