/*
 * Pairs one element of a path to dataroom content with its depth and picks the item's view type
 * from that depth. Depth 0 is the dataroom itself, and any other depth becomes a content item tied
 * to the given dataroom id. dataroomIdFrom extracts that id as a string from a list of path
 * entities.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.dataroom.graphql.DataroomGraphQlView;
import com.dravanix.dataroom.domain.dataroomcontentview.infrastructure.DataroomPathEntity;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DataroomContentPathGraphQlView {

  @NonNull
  DataroomPathItemGraphQlView item;

  int depth;

  public static DataroomContentPathGraphQlView from(DataroomPathEntity entity, String dataroomId) {
    DataroomPathItemGraphQlView item;
    if (entity.getDepth() != 0) {
      item = DataroomContentItemGraphQlView.from(entity, dataroomId);
    } else {
      item = DataroomGraphQlView.from(entity);
    }

    return new DataroomContentPathGraphQlView(item, entity.getDepth());
  }

  /**
   * Returns id of a dataroom this path belongs to.
   *
   * @param entities path entities; the dataroom is the one with depth&nbsp;=&nbsp;0
   * @return id of a dataroom this path belongs to, or null if no entity has depth 0
   */
  public static String dataroomIdFrom(final List<DataroomPathEntity> entities) {
    return entities.stream()
        .filter((entity) -> entity.getDepth() == 0)
        .findFirst()
        .map((entity) -> entity.getUuid().toString())
        .orElse(null);
  }
}
