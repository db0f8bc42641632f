package com.dravanix.storage.upload;

/** An upload the storage has opened: its permit and the size of each part but the last. */
public record InitiatedUpload(UploadPermit permit, long partSizeInByte) {
}
