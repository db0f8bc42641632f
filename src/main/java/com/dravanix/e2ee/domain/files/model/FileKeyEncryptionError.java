package com.dravanix.e2ee.domain.files.model;

import com.dravanix.domain.commons.model.ErrorCode;

/** An error of the key store. */
public interface FileKeyEncryptionError {
  ErrorCode getReason();
}
