/*
 * Domain event raised when a trash bin entry is removed, carrying the deletion id, the deleted
 * entity and the time. now() is the only way to build one because the constructor is private.
 */
package com.dravanix.dataroom.domain.trashbin.model;

import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.trashbin.model.deletedEntity.DeletedEntity;
import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class TrashBinEntryDeleted implements DomainEvent {

  /**
   * Generated for each instance outside the constructor, so two events with the same data still
   * differ under equals.
   */
  @NonNull private final UUID eventId = UUID.randomUUID();
  private final DeletionId deletionId;
  private final DeletedEntity deletedEntity;
  private final UniformPreciseTime when;

  public static TrashBinEntryDeleted now(DeletionId deletionId, DeletedEntity deletedEntity) {
    return new TrashBinEntryDeleted(deletionId, deletedEntity, UniformPreciseTime.now());
  }

  @Override
  public UUID getAggregateId() {
    return deletedEntity.deletedEntityId().id();
  }

  @Override
  public UniformPreciseTime getWhen() {
    return when;
  }
}
