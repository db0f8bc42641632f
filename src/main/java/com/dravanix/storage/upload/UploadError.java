package com.dravanix.storage.upload;

/** Why the storage refused an upload call. */
public enum UploadError {
    UPLOAD_ALREADY_INITIATED,
    UPLOAD_DOES_NOT_EXIST,
    PERMIT_INVALID,
    PART_NUMBER_INVALID,
    PART_TOO_LARGE,
    OWNER_UNKNOWN
}
