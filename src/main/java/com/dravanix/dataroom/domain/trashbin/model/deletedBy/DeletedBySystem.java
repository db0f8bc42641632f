/*
 * The system deleter carries no identity, and its display name is the constant name SYSTEM.
 */
package com.dravanix.dataroom.domain.trashbin.model.deletedBy;

public class DeletedBySystem implements DeletedBy {
  @Override
  public TrashBinActorType getActorType() {
    return TrashBinActorType.SYSTEM;
  }

  @Override
  public String displayName() {
    return TrashBinActorType.SYSTEM.name();
  }
}
