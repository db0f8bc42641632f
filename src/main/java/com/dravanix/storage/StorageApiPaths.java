/*
 * Builds the upload paths that StorageController serves; each is UPLOADS, then the file id in UUID
 * text form, then an action.
 */
package com.dravanix.storage;

import com.dravanix.storage.file.StoredFileId;

/** The REST paths of the storage's upload endpoints for one file. */
public final class StorageApiPaths {

    /**
     * The trailing slash separates the prefix from the id; StorageController maps UPLOADS +
     * "{fileId}".
     */
    public static final String UPLOADS = "/api/storage/v1/uploads/";

    private StorageApiPaths() {
    }

    public static String uploadPartPath(StoredFileId fileId) {
        return UPLOADS + fileId.id() + "/parts";
    }

    public static String completeUploadPath(StoredFileId fileId) {
        return UPLOADS + fileId.id() + "/complete";
    }

    public static String abortUploadPath(StoredFileId fileId) {
        return UPLOADS + fileId.id() + "/abort";
    }
}
