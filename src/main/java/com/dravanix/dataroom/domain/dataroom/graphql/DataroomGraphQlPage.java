/*
 * Holds paging input (page number, size and sort) and converts it to a Spring Data Pageable.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import static lombok.AccessLevel.PRIVATE;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

@AllArgsConstructor(access = PRIVATE)
@NoArgsConstructor(access = PRIVATE)
public class DataroomGraphQlPage {
  @Getter
  int page;
  @Getter
  int size;
  @Getter
  @NonNull
  DataroomGraphQlSort sort;

  public static DataroomGraphQlPage of(int page, int size, DataroomGraphQlSort sort) {
    return new DataroomGraphQlPage(page, size, sort);
  }

  public Pageable toPageable() {
    // Example: page 0, size 20, direction DESC, sortBy CREATED_AT gives page 0 of size 20 sorted
    // by createdAt descending; the direction's enum name must be accepted by
    // Sort.Direction.fromString.
    return PageRequest.of(this.page, this.size, Sort.by(Sort.Direction.fromString(this.sort.getDirection().name()),
        this.sort.getSortBy().getPropertyName()));
  }
}
