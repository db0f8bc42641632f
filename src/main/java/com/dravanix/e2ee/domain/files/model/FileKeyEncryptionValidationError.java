/*
 * A file key request that names a missing file, an invalid limit or invalid keys, or that the
 * acting user may not make.
 */
package com.dravanix.e2ee.domain.files.model;

import lombok.NonNull;
import lombok.Value;

@Value(staticConstructor = "from")
public class FileKeyEncryptionValidationError implements FileKeyEncryptionError {
    @NonNull FileKeyEncryptionValidationErrorCode reason;
}
