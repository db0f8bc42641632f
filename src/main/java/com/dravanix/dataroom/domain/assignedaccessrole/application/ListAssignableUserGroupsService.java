/*
 * Lists user groups that hold the SECUROOMS_USER role, optionally paired with member counts. The
 * count variant reuses the plain listing and then fetches all counts in one reader call keyed by
 * group id.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.application.dto.UserGroupWithCount;
import com.dravanix.user.domain.group.model.SecutransferUserGroup;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.group.model.SecutransferUserGroupReader;
import com.dravanix.user.domain.group.model.SecutransferUserGroupRole;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Returns the user groups that can be assigned access: those that hold the SECUROOMS_USER role.
 */
@Service
@AllArgsConstructor
public class ListAssignableUserGroupsService {

    /**
     * The role is parsed when the class is initialized. If `from` fails, the
     * `IllegalStateException` carries the errors, and the class cannot be loaded.
     */
    public static final SecutransferUserGroupRole SECUROOMS_USER_ROLE = SecutransferUserGroupRole
        .from("ROLE_SECUROOMS_USER")
        .getOrElseThrow(errors -> new IllegalStateException("Invalid SECUROOMS_USER role constant: " + errors));

    private final SecutransferUserGroupReader secutransferUserGroupReader;

    /** Every group listed as assignable — those holding the SECUROOMS_USER role. */
    public List<SecutransferUserGroup> listAssignableUserGroups() {
        return secutransferUserGroupReader.findAllContainingRole(SECUROOMS_USER_ROLE);
    }

    /**
     * The same groups, each with its member count; a group without a counted member gets 0.
     */
    public List<UserGroupWithCount> listAssignableUserGroupsWithMemberCount() {
        List<SecutransferUserGroup> groups = listAssignableUserGroups();
        // Returning early avoids calling `countMembersPerGroup` with an empty id set.
        if (groups.isEmpty()) return List.of();

        Set<SecutransferUserGroupId> groupIds = groups.stream()
            .map(SecutransferUserGroup::getId)
            .collect(Collectors.toSet());
        // One batched call covers all ids. Collecting into a set drops duplicate ids before the
        // call.
        Map<SecutransferUserGroupId, Integer> memberCounts = secutransferUserGroupReader.countMembersPerGroup(groupIds);

        // The reader's group order is kept. If the map holds no entry for a group, that group gets
        // 0.
        return groups.stream()
            .map(group -> new UserGroupWithCount(group, memberCounts.getOrDefault(group.getId(), 0)))
            .toList();
    }
}
