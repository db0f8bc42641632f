/*
 * Narrows ErrorCode to folder codes, re-declaring getErrorCode with the same signature.
 */
package com.dravanix.dataroom.domain.folder.model.error;

import com.dravanix.domain.commons.model.ErrorCode;

public interface FolderErrorCode extends ErrorCode {
    @Override
    String getErrorCode();
}
