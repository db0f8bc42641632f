/*
 * Wraps a DataroomChanged event for the dataroomChanged subscription, converting the changed
 * dataroom to its GraphQL view and keeping the change type; Lombok's @NonNull makes the private
 * constructor throw NullPointerException if either is null.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.dataroom.application.DataroomChanged;
import com.dravanix.dataroom.domain.dataroom.application.DataroomChangedType;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = PRIVATE)
@SuppressWarnings("unused")
public class DataroomChangedGraphQlView {
  @NonNull DataroomGraphQlView dataroom;
  @NonNull DataroomChangedType type;

  public static DataroomChangedGraphQlView from(DataroomChanged dataroomChanged) {
    return new DataroomChangedGraphQlView(DataroomGraphQlView.from(dataroomChanged.getDataroom()), dataroomChanged.getType());
  }
}
