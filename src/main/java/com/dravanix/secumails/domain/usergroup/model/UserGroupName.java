/*
 * Immutable wrapper around a user group's name string, created through from; null is rejected at
 * construction, and no other check applies.
 */
package com.dravanix.secumails.domain.usergroup.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class UserGroupName {
    @NonNull String name;

    public static UserGroupName from(String name) {
        return new UserGroupName(name);
    }
}
