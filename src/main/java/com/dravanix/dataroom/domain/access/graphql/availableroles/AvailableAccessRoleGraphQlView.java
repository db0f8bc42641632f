/*
 * Immutable view of an access role for GraphQL, holding its name as a string and its sort order.
 * The constructor is private, so views are built only through `from`.
 */
package com.dravanix.dataroom.domain.access.graphql.availableroles;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.AccessRoleGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRole;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AvailableAccessRoleGraphQlView implements AccessRoleGraphQlView {

    @NonNull String accessRoleName;
    int order;

    public static AvailableAccessRoleGraphQlView from(AccessRole accessRole) {
        return new AvailableAccessRoleGraphQlView(accessRole.getName().name(), accessRole.getOrder());
    }
}
