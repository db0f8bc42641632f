package com.dravanix.dataroom.domain.dataroomcontentview.graphql.pagination;

import com.dravanix.dataroom.domain.commons.application.GraphQlSortDirection;

import lombok.Getter;
import lombok.NoArgsConstructor;

/** GraphQL sort input: the direction of a paged listing. */
@Getter
@NoArgsConstructor
public class SortInputGraphQlSort {
  GraphQlSortDirection direction;
}
