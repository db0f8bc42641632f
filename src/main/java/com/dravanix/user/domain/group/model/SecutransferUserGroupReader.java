/*
 * Reads the stored user groups.
 */
package com.dravanix.user.domain.group.model;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface SecutransferUserGroupReader {

    /**
     * Groups without members get no entry.
     */
    Map<SecutransferUserGroupId, Integer> countMembersPerGroup(Set<SecutransferUserGroupId> groupIds);

    /**
     * Ordered by rank.
     */
    List<SecutransferUserGroup> findAllContainingRole(SecutransferUserGroupRole role);

    Optional<SecutransferUserGroup> findById(SecutransferUserGroupId groupId);
}
