/*
 * Copies a UserActor's id, name and email into plain values, so they no longer depend on that
 * actor object.
 */
package com.dravanix.dataroom.domain.trashbin.model.deletedBy;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;

import java.util.UUID;

public record DeletedByUser(UUID userId, String userDisplayName, String userEmail) implements DeletedBy {

  public static DeletedByUser from(UserActor userActor) {
    return new DeletedByUser(userActor.userId().getId(), userActor.name(), userActor.email().getEmail());
  }

  @Override
  public String displayName() {
    // A user with an empty name is shown by their email instead.
    return userDisplayName.isEmpty() ? userEmail : userDisplayName;
  }

  @Override
  public TrashBinActorType getActorType() {
    return TrashBinActorType.USER;
  }
}
