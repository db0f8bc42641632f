/*
 * Typed wrapper around a storage slot UUID. The private constructor makes from the only way to
 * build one, and @NonNull rejects a null id.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileContentStorageSlotId {

    @NonNull
    UUID id;

    public static FileContentStorageSlotId from(UUID id) {
        return new FileContentStorageSlotId(id);
    }
}
