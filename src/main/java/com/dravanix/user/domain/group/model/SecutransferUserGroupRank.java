/*
 * The priority of a user group: a lower rank comes first when a user's groups are weighed.
 */
package com.dravanix.user.domain.group.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserGroupRank {

    int rank;

    public static SecutransferUserGroupRank from(int rank) {
        return new SecutransferUserGroupRank(rank);
    }
}
