/*
 * GraphQL paging input holding a page index, a page size and a required sort. It is converted into
 * a Spring PageRequest whose Sort uses the property's propertyName and a direction looked up by
 * the GraphQlSortDirection constant's name.
 */
package com.dravanix.dataroom.domain.search.graphql;

import com.dravanix.dataroom.domain.commons.graphql.GraphQlPageBounds;

import java.util.Objects;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

public record SearchResultGraphQlPage(int page, int size, SearchResultGraphQlSort sort) {

    public SearchResultGraphQlPage {
        // Rejects a null sort at construction, so both conversions can dereference it without
        // checks.
        Objects.requireNonNull(sort, "sort must not be null");
    }

    /**
     * Sort.Direction.fromString accepts only asc or desc, ignoring case, so GraphQlSortDirection
     * constant names must match one of these.
     */
    public static Pageable unbounded(SearchResultGraphQlSort sort) {
        return PageRequest.of(
                0,
                Integer.MAX_VALUE,
                Sort.by(
                        Sort.Direction.fromString(sort.getDirection().name()),
                        sort.getSortBy().getPropertyName()
                )
        );
    }

    public Pageable toPageable() {
        // page and size pass through GraphQlPageBounds first. PageRequest.of then throws
        // IllegalArgumentException for a page below 0 or a size below 1.
        GraphQlPageBounds bounds = new GraphQlPageBounds(page, size);
        return PageRequest.of(
                bounds.page(),
                bounds.size(),
                Sort.by(
                        Sort.Direction.fromString(sort.getDirection().name()),
                        sort.getSortBy().getPropertyName()
                )
        );
    }

}
