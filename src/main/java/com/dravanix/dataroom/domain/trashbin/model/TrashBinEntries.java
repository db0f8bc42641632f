/*
 * Domain-side store of trash bin entries. It hides persistence behind lookups by deletion id,
 * deleted entity, dataroom, page or deletion period.
 */
package com.dravanix.dataroom.domain.trashbin.model;

import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionDate;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Pageable;

public interface TrashBinEntries {

  void add(TrashBinEntry trashBinEntry);

  Optional<TrashBinEntry> update(TrashBinEntry trashBinEntry);

  boolean exists(DeletionId deletionId);

  Optional<TrashBinEntry> findByDeletedEntityId(DeletedEntityId deletedEntityId);

  List<TrashBinEntry> findAllInDataroom(DataroomId dataroomId);

  List<TrashBinEntry> findAll();

  List<TrashBinEntry> findPage(Pageable pageable);

  /**
   * Returns up to limit restoring entries after the cursor, together with the cursor to continue
   * from.
   */
  RestoringEntries findRestoringAfter(long cursor, int limit);

  Optional<TrashBinEntry> findByDeletionId(DeletionId deletionId);

  List<TrashBinEntry> findEntriesAffectedByPeriod(Pageable pageable, DeletionDate deletionDate);

  Optional<TrashBinEntry> deleteByDeletionId(DeletionId deletionId);
}
