/*
 * Tells DGS which concrete GraphQL type to use for a DataroomContentChanged value, by testing the
 * view's Java class against the three known change views.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsTypeResolver;

@DgsComponent
public class DataroomContentChangedGraphQlViewTypeResolver {

  @DgsTypeResolver(name = "DataroomContentChanged")
  public String resolveDataroomContentChangedGraphqlView(
      DataroomContentChangedGraphQlView dataroomContentChanged) {

    if (dataroomContentChanged instanceof DataroomContentWasAddedGraphQlView) {
      return "DataroomContentWasAdded";
    } else if (dataroomContentChanged instanceof DataroomContentWasRemovedGraphQlView) {
      return "DataroomContentWasRemoved";
    } else if (dataroomContentChanged instanceof DataroomContentWasMovedGraphQlView) {
      return "DataroomContentWasMoved";
    } else {
      // Any other implementation of the view interface fails resolution, with its class name in
      // the message.
      throw new UnsupportedOperationException(
          "Invalid type: "
              + dataroomContentChanged.getClass().getName()
              + " found in "
              + DataroomContentChangedGraphQlViewTypeResolver.class.getSimpleName());
    }
  }
}
