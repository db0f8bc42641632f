/*
 * Reports a dataroom as available only if Datarooms finds it and it is in the AVAILABLE state; an
 * unknown id counts as unavailable.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@Deprecated(forRemoval = true)
@AllArgsConstructor
public class AvailableDatarooms {
  private final Datarooms datarooms;

  public boolean isAvailable(DataroomId dataroomId) {
    var possibleDataroom = datarooms.findBy(dataroomId);
    return possibleDataroom.isPresent() && possibleDataroom.get().isAvailable();
  }

}
