/*
 * Holds a GraphQL paging request (zero-based page index, page size and a required sort) and turns
 * it into a Spring Pageable sorted on one property the caller chooses. Instances come only from
 * the static factory, because both constructors are private.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql.pagination;

import com.dravanix.dataroom.domain.commons.graphql.GraphQlPageBounds;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class PageInputGraphQlPage {
    int page;
    int size;
    @NonNull
    SortInputGraphQlSort sort;

    public static PageInputGraphQlPage of(final int page, final int size, final SortInputGraphQlSort sort) {
        return new PageInputGraphQlPage(page, size, sort);
    }

    public Pageable toPageable(final String propertyToSortBy) {
        GraphQlPageBounds.validate(page, size);
        // The direction is carried over by enum name through Sort.Direction.fromString, so the
        // sort input's direction constants must be named ASC or DESC in some letter case.
        final Sort sort = Sort.by(Sort.Direction.fromString(this.sort.getDirection().name()), propertyToSortBy);
        return PageRequest.of(page, size, sort);
    }
}
