/*
 * Wraps a classification ID for GraphQL output and maps an ID of zero to null instead of a view.
 */
package com.dravanix.dataroom.domain.dataroomcontent.graphql;

public record ClassificationGraphQlView(
    int id
) {
  static ClassificationGraphQlView from(int id) {
    if (id == 0) {
      return null;
    }
    return new ClassificationGraphQlView(id);
  }
}
