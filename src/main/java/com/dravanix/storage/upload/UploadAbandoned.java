package com.dravanix.storage.upload;

import com.dravanix.storage.common.OwningContext;

import java.util.UUID;

/** Published when an upload is aborted by its uploader or expires unfinished. */
public record UploadAbandoned(UUID fileId, OwningContext owner, Reason reason) {

    public enum Reason {
        ABORTED,
        EXPIRED
    }
}
