/*
 * Marks error codes belonging to file sharing, restating getErrorCode from ErrorCode.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.ErrorCode;

public interface FileSharingErrorCode extends ErrorCode {

  @Override
  String getErrorCode();
}
