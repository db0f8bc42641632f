package com.dravanix.storage.file;

import java.util.UUID;

import lombok.NonNull;

/** Id of a file held by the storage; the owner uses its own file id. */
public record StoredFileId(@NonNull UUID id) {

    public static StoredFileId from(UUID id) {
        return new StoredFileId(id);
    }
}
