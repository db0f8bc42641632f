/*
 * Sharing error codes for input that fails validation, such as a name, size or parent id, each
 * with a dotted key returned by the Lombok-generated getErrorCode.
 */
package com.dravanix.dataroom.domain.file.model;

import lombok.Getter;

@Getter
public enum FileSharingValidationErrorCode implements FileSharingErrorCode {
  COULD_NOT_SHARE_FILE_WITH_THIS_NAME("could.not.share.file.with.this.name"),
  COULD_NOT_SHARE_FILE_WITH_THIS_SIZE("could.not.share.file.with.this.size"),
  FILE_NAME_ALREADY_IN_DATAROOM("file.name.already.in.dataroom"),
  INVALID_PARENT_ID("invalid.parent.id");

  String errorCode;

  FileSharingValidationErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }
}
