/*
 * Flattens a UserGroupWithCount into the GraphQL shape by unwrapping the group's id and name value
 * objects into a raw UUID and string, and copying the member count.
 */
package com.dravanix.dataroom.domain.access.graphql.assignableusergroups;

import com.dravanix.dataroom.domain.assignedaccessrole.application.dto.UserGroupWithCount;

import java.util.UUID;

public record AssignableUserGroupGraphQlView(UUID id, String name, int memberCount) {
  public static AssignableUserGroupGraphQlView from(UserGroupWithCount dto) {
    return new AssignableUserGroupGraphQlView(dto.group().getId().getId(), dto.group().getName().getName(),
        dto.memberCount());
  }

}
