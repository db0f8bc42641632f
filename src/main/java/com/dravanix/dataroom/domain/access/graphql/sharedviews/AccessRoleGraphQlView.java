/*
 * Marker type for views resolved to concrete GraphQL types under AccessRole.
 */
package com.dravanix.dataroom.domain.access.graphql.sharedviews;

public interface AccessRoleGraphQlView {
}
