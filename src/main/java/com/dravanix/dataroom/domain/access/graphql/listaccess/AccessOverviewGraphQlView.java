package com.dravanix.dataroom.domain.access.graphql.listaccess;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.GroupAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.access.graphql.sharedviews.UserAccessRoleGraphQlView;

import java.util.List;
import java.util.UUID;

/**
 * Access roles on a single target, partitioned into group and individual sections.
 */
public record AccessOverviewGraphQlView(
        UUID targetId,
        List<GroupAccessRoleGraphQlView> groupAccessRoles,
        List<UserAccessRoleGraphQlView> userAccessRoles
) {
}
