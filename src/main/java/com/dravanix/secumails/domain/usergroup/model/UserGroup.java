/*
 * Immutable user group identified by a non-null id with an optional name. The two from factories
 * are the only way to build one, and they choose between an empty and a present name.
 */
package com.dravanix.secumails.domain.usergroup.model;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class UserGroup {
    @NonNull
    UserGroupId id;
    Optional<UserGroupName> name;

    public static UserGroup from(UserGroupId id) {
        return new UserGroup(id, Optional.empty());
    }

    public static UserGroup from(UserGroupId id, UserGroupName name) {
        return new UserGroup(id, Optional.of(name));
    }
}
