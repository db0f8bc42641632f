/*
 * Identifies a user group by its UUID.
 */
package com.dravanix.user.domain.group.model;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserGroupId {

    @NonNull UUID id;

    public static SecutransferUserGroupId from(UUID id) {
        // A null UUID fails here with NullPointerException from Lombok's @NonNull.
        return new SecutransferUserGroupId(id);
    }
}
