/*
 * Immutable wrapper around a user group UUID, created through from; the Lombok non-null check
 * rejects a null UUID.
 */
package com.dravanix.secumails.domain.usergroup.model;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class UserGroupId {
    @NonNull UUID id;

    public static UserGroupId from(UUID id) {
        return new UserGroupId(id);
    }
}
