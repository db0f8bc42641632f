/*
 * What an encrypted file key belongs to: the file.
 */
package com.dravanix.e2ee.domain.files.model;

import com.dravanix.domain.commons.model.FileId;

import lombok.NonNull;
import lombok.Value;

@Value(staticConstructor = "from")
public class FileEncryptionMetaData {
    @NonNull FileId fileId;
}
