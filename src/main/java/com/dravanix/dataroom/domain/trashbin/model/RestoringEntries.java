/*
 * One batch of restoring entries plus the cursor for fetching the next batch.
 */
package com.dravanix.dataroom.domain.trashbin.model;

import java.util.List;

public record RestoringEntries(List<TrashBinEntry> entries, long nextCursor) {

  public final static long START_CURSOR = 0L;

  public boolean isEmpty() {
    return entries.isEmpty();
  }
}
