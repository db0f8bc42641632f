package com.dravanix.e2ee.domain.files.model;

import com.dravanix.domain.commons.model.ErrorCode;

public enum FileKeyEncryptionValidationErrorCode implements ErrorCode {
  FILE_DOES_NOT_EXIST,
  LIMIT_FOR_FIND_SECUPASSES_INVALID;

  @Override
  public String getErrorCode() {
    return name();
  }
}
