/*
 * Pairs a sort direction with a sortable dataroom property; Lombok's @NonNull makes of throw
 * NullPointerException when either argument is null, while the private no-argument constructor
 * leaves both fields null.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.commons.application.GraphQlSortDirection;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor(access = PRIVATE)
@NoArgsConstructor(access = PRIVATE)
public class DataroomGraphQlSort {
  @Getter
  @NonNull
  GraphQlSortDirection direction;
  @Getter
  @NonNull
  DataroomGraphQlSortProperty sortBy;

  public static DataroomGraphQlSort of(GraphQlSortDirection direction, DataroomGraphQlSortProperty sortBy) {
    return new DataroomGraphQlSort(direction, sortBy);
  }

}
