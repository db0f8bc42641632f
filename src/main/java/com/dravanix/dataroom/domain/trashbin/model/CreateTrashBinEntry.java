/*
 * Stateless injectable factory that passes its arguments to TrashBinEntry.create, so every entry
 * it builds starts in the CREATED state.
 */
package com.dravanix.dataroom.domain.trashbin.model;

import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.trashbin.model.deletedBy.DeletedBy;
import com.dravanix.dataroom.domain.trashbin.model.deletedEntity.DeletedEntity;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class CreateTrashBinEntry {


  /**
   * A null deletionId, deletedAt or deletedEntity makes the entry constructor throw
   * NullPointerException.
   */
  public TrashBinEntry create(
      DeletionId deletionId,
      UniformPreciseTime deletedAt,
      DeletedBy deletedBy,
      DeletedEntity deletedEntity
  ) {
    return TrashBinEntry.create(
        deletionId,
        deletedAt,
        deletedBy,
        deletedEntity
    );
  }
}
