/*
 * Wraps a UUID as a block identifier with value equality, and rejects null.
 */
package com.dravanix.secumails.domain.profiles.model.rule;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;
import lombok.experimental.FieldDefaults;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Value
public class IfThenBlockId {
    @NonNull
    UUID id;

    public static IfThenBlockId from(UUID id) {
        return new IfThenBlockId(id);
    }

    /**
     * Generates a fresh random identifier; use from to rebuild one from a stored UUID.
     */
    public static IfThenBlockId create() {
        return from(UUID.randomUUID());
    }
}
