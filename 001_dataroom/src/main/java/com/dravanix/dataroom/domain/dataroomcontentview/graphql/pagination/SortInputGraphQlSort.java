package com.dravanix.dataroom.domain.dataroomcontentview.graphql.pagination;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.springframework.data.domain.Sort;

/** GraphQL sort input: the direction of a paged listing. */
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class SortInputGraphQlSort {
  Sort.Direction direction;
}
