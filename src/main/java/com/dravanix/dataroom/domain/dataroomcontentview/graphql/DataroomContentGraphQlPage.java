/*
 * Turns the GraphQL paging input into a Spring Pageable whose sort always ends on a unique
 * property, after passing page and size through GraphQlPageBounds.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.commons.graphql.GraphQlPageBounds;

import java.util.Objects;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

public record DataroomContentGraphQlPage(
        int page,
        int size,
        DataroomContentGraphQlSort sort
) {

    public DataroomContentGraphQlPage {
        // Page and size are plain ints, so only the sort needs a null check.
        Objects.requireNonNull(sort, "sort must not be null");
    }

    public static Pageable unbounded(DataroomContentGraphQlSort sort) {
        // Page 0 with size Integer.MAX_VALUE puts every row on one page.
        return PageRequest.of(0, Integer.MAX_VALUE, sort.toSort());
    }

    public Pageable toPageable(DataroomContentGraphQlSortProperty uniquePropertyForSecondarySort) {
        GraphQlPageBounds bounds = new GraphQlPageBounds(
                this.page,
                this.size);

        // When the requested property already is the unique one, the pageable sorts on it alone.
        if (this.sort
                .getSortBy()
                .getPropertyName()
                .equals(uniquePropertyForSecondarySort.getPropertyName())) {
            return PageRequest.of(
                    bounds.page(),
                    bounds.size(),
                    this.sort.toSort()
            );
        }

        // secondary sort on a unique property keeps the paging order stable
        Sort s = Sort.by(
                Sort.Direction.fromString(this.sort.getDirection().name()),
                this.sort.getSortBy().getPropertyName(),
                uniquePropertyForSecondarySort.getPropertyName()
        );
        // Both properties share the requested direction; for example, NAME DESC becomes NAME DESC
        // followed by the unique property DESC.
        return PageRequest.of(
                bounds.page(),
                bounds.size(),
                s
        );
    }
}
