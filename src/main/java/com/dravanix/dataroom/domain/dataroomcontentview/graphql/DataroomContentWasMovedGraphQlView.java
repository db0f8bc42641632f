/*
 * Turns a content change into its moved view by building the item view from the change and copying
 * the change's type as is, without checking which type that is. Lombok's NonNull on both fields
 * makes construction throw NullPointerException if either value is null.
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
public class DataroomContentWasMovedGraphQlView implements DataroomContentChangedGraphQlView {

  @NonNull
  DataroomContentItemGraphQlView content;

  @NonNull
  DataroomContentChangedType type;

  public static DataroomContentWasMovedGraphQlView from(DataroomContentChanged dataroomContentChanged) {
    DataroomContentItemGraphQlView content = DataroomContentItemGraphQlView.from(dataroomContentChanged);
    return new DataroomContentWasMovedGraphQlView(content, dataroomContentChanged.getType());
  }
}
