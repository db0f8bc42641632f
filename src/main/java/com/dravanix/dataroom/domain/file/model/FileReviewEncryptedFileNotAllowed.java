/*
 * Review-removal event whose result is always ENCRYPTED_FILE_NOT_ALLOWED. The class is final and
 * its constructor private, so now() is the only way to build one, passing the file and the users
 * with access to the superclass.
 */
package com.dravanix.dataroom.domain.file.model;

import java.util.Set;
import java.util.UUID;

public final class FileReviewEncryptedFileNotAllowed extends FileReviewRemovalEvent {

    private FileReviewEncryptedFileNotAllowed(FileInformation fileInformation,
                                              Set<UUID> userWithAccess) {
        super(fileInformation, userWithAccess, ReviewResult.ENCRYPTED_FILE_NOT_ALLOWED);
    }

    public static FileReviewEncryptedFileNotAllowed now(
            FileInformation fileInformation,
            Set<UUID> userWithAccess) {
        return new FileReviewEncryptedFileNotAllowed(fileInformation, userWithAccess);
    }

}
