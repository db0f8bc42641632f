/*
 * A user group: id, name, rank and the roles it grants its members.
 */
package com.dravanix.user.domain.group.model;

import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserGroup {

    @NonNull SecutransferUserGroupId id;
    @NonNull SecutransferUserGroupName name;
    @NonNull SecutransferUserGroupRank rank;
    @NonNull Set<SecutransferUserGroupRole> roles;

    public static SecutransferUserGroup from(SecutransferUserGroupId id,
                                             SecutransferUserGroupName name,
                                             SecutransferUserGroupRank rank,
                                             Set<SecutransferUserGroupRole> roles) {
        // Set.copyOf makes an unmodifiable copy, so later changes to the caller's set never reach
        // the group. It throws NullPointerException on a null set or a null role before the
        // constructor runs.
        return new SecutransferUserGroup(id, name, rank, Set.copyOf(roles));
    }
}
