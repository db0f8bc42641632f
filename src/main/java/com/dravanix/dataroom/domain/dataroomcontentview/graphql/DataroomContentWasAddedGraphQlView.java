/*
 * Turns a content change into its added view by building the item view from the change and copying
 * the change's type unchanged; nothing here checks which type that is. Lombok's NonNull on both
 * fields makes construction throw NullPointerException if either value is null.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.dataroomcontentview.application.DataroomContentChanged;
import com.dravanix.dataroom.domain.dataroomcontentview.application.DataroomContentChangedType;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DataroomContentWasAddedGraphQlView implements DataroomContentChangedGraphQlView {

  @NonNull
  DataroomContentItemGraphQlView content;

  @NonNull
  DataroomContentChangedType type;

  public static DataroomContentWasAddedGraphQlView from(DataroomContentChanged dataroomContentChanged) {
    DataroomContentItemGraphQlView content = DataroomContentItemGraphQlView.from(dataroomContentChanged);
    return new DataroomContentWasAddedGraphQlView(content, dataroomContentChanged.getType());
  }
}
