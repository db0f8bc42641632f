/*
 * Records who deleted a trash-bin item: from turns a UserActor into DeletedByUser and any other
 * actor, null included, into a system deleter.
 */
package com.dravanix.dataroom.domain.trashbin.model.deletedBy;

import com.dravanix.dataroom.domain.commons.model.actor.Actor;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;

public interface DeletedBy {
  static DeletedBy system() {
    return new DeletedBySystem();
  }

  static DeletedBy from(Actor actor) {
    if (actor instanceof UserActor userActor) {
      return DeletedByUser.from(userActor);
    }

    return system();
  }

  TrashBinActorType getActorType();

  String displayName();
}
