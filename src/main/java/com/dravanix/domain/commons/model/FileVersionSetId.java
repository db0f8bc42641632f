/*
 * Typed wrapper around the UUID that all versions of one file share.
 */
package com.dravanix.domain.commons.model;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileVersionSetId {

    @NonNull UUID id;

    public static FileVersionSetId from(UUID id) {
        return new FileVersionSetId(id);
    }

    public static FileVersionSetId newVersionSetId() {
        return new FileVersionSetId(UUID.randomUUID());
    }
}
