/*
 * Immutable record of one deletion: what was deleted, by whom, when, and its lifecycle state. New
 * entries start as CREATED through create, and stored ones come back through reconstitute with
 * their saved state. markRestoring returns a RESTORING copy instead of changing this one. Only
 * CREATED counts as still in the trash bin. restore builds a RestoreRequested event and leaves the
 * state as it is.
 */
package com.dravanix.dataroom.domain.trashbin.model;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroomcontent.model.RestoreByUserTrigger;
import com.dravanix.dataroom.domain.trashbin.model.deletedBy.DeletedBy;
import com.dravanix.dataroom.domain.trashbin.model.deletedEntity.DeletedEntity;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import org.jspecify.annotations.Nullable;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class TrashBinEntry {

  @NonNull private final DeletionId deletionId;

  @NonNull private final UniformPreciseTime deletedAt;

  @Nullable private final DeletedBy deletedBy;

  @NonNull private final DeletedEntity deletedEntity;

  @Nullable private final TrashBinEntryState state;

  public static TrashBinEntry create(
      DeletionId deletionId,
      UniformPreciseTime deletedAt,
      DeletedBy deletedBy,
      DeletedEntity deletedEntity
  ) {
    return new TrashBinEntry(deletionId, deletedAt, deletedBy, deletedEntity, TrashBinEntryState.CREATED);
  }

  public static TrashBinEntry reconstitute(
      DeletionId deletionId,
      UniformPreciseTime deletedAt,
      DeletedBy deletedBy,
      DeletedEntity deletedEntity,
      TrashBinEntryState state
  ) {
    return new TrashBinEntry(deletionId, deletedAt, deletedBy, deletedEntity, state);
  }

  public TrashBinEntry markRestoring() {
    return new TrashBinEntry(deletionId, deletedAt, deletedBy, deletedEntity, TrashBinEntryState.RESTORING);
  }

  public boolean isRestoring() {
    return state == TrashBinEntryState.RESTORING;
  }

  /**
   * False for a RESTORING entry, since only CREATED is in the inTrashBin set.
   */
  public boolean isInTrashBin() {
    return TrashBinEntryState.inTrashBin().contains(state);
  }

  public RestoreRequested restore(UserActor restoredBy) {
    final var trigger = RestoreByUserTrigger.from(deletionId, restoredBy);
    return RestoreRequested.now(deletedEntity, trigger);
  }
}
