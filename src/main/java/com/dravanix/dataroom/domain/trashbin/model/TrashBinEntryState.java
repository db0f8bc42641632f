/*
 * Lifecycle of a trash bin entry; only CREATED counts as still trashed.
 */
package com.dravanix.dataroom.domain.trashbin.model;

import java.util.Set;

public enum TrashBinEntryState {
  CREATED,
  RESTORING;

  public static Set<TrashBinEntryState> inTrashBin() {
    return Set.of(CREATED);
  }
}
