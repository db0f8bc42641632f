package com.dravanix.e2ee.domain.files.model;

import lombok.Value;

@Value(staticConstructor = "from")
public class FileKeyEncryptionValidationError implements FileKeyEncryptionError {
  FileKeyEncryptionValidationErrorCode reason;
}
