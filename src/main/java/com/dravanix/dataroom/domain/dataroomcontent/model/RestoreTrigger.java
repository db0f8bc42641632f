/*
 * Common contract for restore triggers: who restored, which deletion is undone, and how to derive
 * the trigger for items restored along with it.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import com.dravanix.dataroom.domain.commons.model.ActionTrigger;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;

public interface RestoreTrigger extends ActionTrigger {
  UserActor getTriggeredBy();

  DeletionId getDeletionId();

  RestoreByCascadeTrigger nextTrigger();

  Boolean isDirectlyTriggeredByActor();
}
