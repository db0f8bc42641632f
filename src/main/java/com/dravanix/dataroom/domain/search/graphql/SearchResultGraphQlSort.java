/*
 * Immutable pairing of a sort direction and a sortable search property. Both constructors are
 * private, so other code creates instances only through of.
 */
package com.dravanix.dataroom.domain.search.graphql;

import com.dravanix.dataroom.domain.commons.application.GraphQlSortDirection;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import static lombok.AccessLevel.PRIVATE;

@Getter
@NoArgsConstructor(access = PRIVATE)
@AllArgsConstructor(access = PRIVATE)
public class SearchResultGraphQlSort {

    @NonNull
    GraphQlSortDirection direction;

    @NonNull
    SearchResultGraphQlSortProperty sortBy;

    public static SearchResultGraphQlSort of(GraphQlSortDirection direction, SearchResultGraphQlSortProperty propertyName) {
        return new SearchResultGraphQlSort(direction, propertyName);
    }

}
