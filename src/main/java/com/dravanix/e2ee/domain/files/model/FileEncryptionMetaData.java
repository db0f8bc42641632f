package com.dravanix.e2ee.domain.files.model;

import com.dravanix.domain.commons.model.FileId;

import lombok.Value;

/** The file an encrypted key belongs to. */
@Value(staticConstructor = "from")
public class FileEncryptionMetaData {
  FileId fileId;
}
