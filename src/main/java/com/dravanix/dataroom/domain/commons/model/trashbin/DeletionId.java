/*
 * Immutable value wrapping a deletion UUID; `newDeletionId` gives a random one, and `none` gives
 * an instance whose id is null for the no-deletion case.
 */
package com.dravanix.dataroom.domain.commons.model.trashbin;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeletionId {

    UUID id;

    public static DeletionId from(UUID id) {
        return new DeletionId(id);
    }

    public static DeletionId newDeletionId() {
        return from(UUID.randomUUID());
    }

    public static DeletionId none() {
        return from(null);
    }

}
