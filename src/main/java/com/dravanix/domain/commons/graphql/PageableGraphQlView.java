/*
 * Marks a GraphQL view that can be an item of a paginated result (the GraphQL type "Pageable").
 */
package com.dravanix.domain.commons.graphql;

public interface PageableGraphQlView {
}
