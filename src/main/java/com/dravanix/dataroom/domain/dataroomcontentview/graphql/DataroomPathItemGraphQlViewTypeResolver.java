/*
 * Maps each path item to the GraphQL type name that DGS needs for the DataroomPathItem abstract
 * type. Content item views become DataroomContentItem, and dataroom views become Dataroom.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.dataroom.graphql.DataroomGraphQlView;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsTypeResolver;

@DgsComponent
public class DataroomPathItemGraphQlViewTypeResolver {

  @DgsTypeResolver(name = "DataroomPathItem")
  public String resolveDataroomPathItemGraphQlView(final DataroomPathItemGraphQlView dataroomPathItem) {
    if (dataroomPathItem instanceof DataroomContentItemGraphQlView) {
      return "DataroomContentItem";
    }

    if (dataroomPathItem instanceof DataroomGraphQlView) {
      return "Dataroom";
    }

    // Any other implementation fails resolution with an UnsupportedOperationException that names
    // its class.
    throw new UnsupportedOperationException("Invalid type: "
      + dataroomPathItem.getClass().getName()
      + " found in "
      + DataroomPathItemGraphQlViewTypeResolver.class.getSimpleName());
  }
}
