/*
 * Typed wrapper around a file's UUID.
 */
package com.dravanix.domain.commons.model;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileId {

    @NonNull UUID id;

    public static FileId from(UUID id) {
        return new FileId(id);
    }

    /**
     * Malformed text makes UUID.fromString throw IllegalArgumentException.
     */
    public static FileId from(String id) {
        return new FileId(UUID.fromString(id));
    }
}
