package com.dravanix.e2ee.domain.files.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Algorithm a file is encrypted with; the tag size is in bytes and added per encrypted chunk. */
@Getter
@AllArgsConstructor
public enum FileEncryptionAlgorithmName {
  AES_GCM(16);

  private final int tagSize;
}
