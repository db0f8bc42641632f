package com.dravanix.storage.file;

import com.dravanix.storage.common.OwningContext;

/**
 * The owner's side of a completed upload: the storage offers it the uploaded file with its size,
 * and the owner claims or rejects it.
 */
public interface ClaimFile {

    OwningContext owner();

    Result claim(StoredFileId fileId, long uploadedSizeInByte);

    sealed interface Result {
        record Claimed() implements Result {
        }

        record Rejected(String reason) implements Result {
        }
    }
}
