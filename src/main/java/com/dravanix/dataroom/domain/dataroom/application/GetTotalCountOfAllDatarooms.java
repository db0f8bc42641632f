/*
 * Use case that returns the total number of datarooms by asking the Datarooms model for its count.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.dataroom.domain.dataroom.model.Datarooms;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class GetTotalCountOfAllDatarooms {
  private final Datarooms datarooms;

  public long totalCountOfAllDatarooms() {
    return datarooms.getTotalCount();
  }
}
