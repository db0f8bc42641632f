/*
 * Flattens an AccessToDataroomChanged event into the payload of the access-change subscription,
 * turning the dataroom id into its string form and keeping the change reason.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.dataroom.application.AccessToDataroomChanged;
import com.dravanix.dataroom.domain.dataroom.application.AccessToDataroomChangedType;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = PRIVATE)
@SuppressWarnings("unused")
public class AccessToDataroomChangedGraphQlView {
  /**
   * Kept as a string; the dataroom field resolver parses it back with UUID.fromString before
   * asking the batch loader.
   */
  @NonNull String dataroomId;
  @NonNull AccessToDataroomChangedType changeReason;

  public static AccessToDataroomChangedGraphQlView from(AccessToDataroomChanged accessToDataroomChanged) {
    return new AccessToDataroomChangedGraphQlView(
        accessToDataroomChanged.getForDataroomId().toString(),
        accessToDataroomChanged.getChangeReason());
  }
}
