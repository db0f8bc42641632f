/*
 * One page of items for a GraphQL result: the items, the page number and whether pages exist
 * before and after it.
 */
package com.dravanix.domain.commons.graphql;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class PaginatedGraphQlView<T> {

    private List<T> items = List.of();
    private int page;
    private boolean hasBefore;
    private boolean hasAfter;
}
