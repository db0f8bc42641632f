/*
 * Each constant's propertyName is the value DataroomGraphQlPage.toPageable passes to Sort.by.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum DataroomGraphQlSortProperty {
  //to map graphql sort property name to database property name
  ID("dataroomId"), CREATED_AT("createdAt"), NAME("name");
  @Getter
  private String propertyName;
}
