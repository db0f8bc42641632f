/*
 * Domain event asking for a trashed entity to be restored. It carries the entity, the creation
 * time and the user trigger, and its aggregate id is the deleted entity's UUID.
 */
package com.dravanix.dataroom.domain.trashbin.model;

import com.dravanix.dataroom.domain.dataroomcontent.model.RestoreByUserTrigger;
import com.dravanix.dataroom.domain.trashbin.model.deletedEntity.DeletedEntity;
import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public final class RestoreRequested implements DomainEvent {

  /**
   * Set for each instance rather than passed to the constructor, so equals tells apart two events
   * whose other fields match.
   */
  private final UUID eventId = UUID.randomUUID();

  private final DeletedEntity deletedEntity;
  private final UniformPreciseTime when;
  private final RestoreByUserTrigger trigger;

  public static RestoreRequested now(DeletedEntity deletedEntity, RestoreByUserTrigger trigger) {
    return new RestoreRequested(deletedEntity, UniformPreciseTime.now(), trigger);
  }

  @Override
  public UUID getAggregateId() {
    return deletedEntity.deletedEntityId().id();
  }
}
