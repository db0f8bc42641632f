/*
 * Contract shared by explicit and cascading deletes: who deleted, under which deletion id, and
 * which trigger to pass down to child content.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import com.dravanix.dataroom.domain.commons.model.ActionTrigger;
import com.dravanix.dataroom.domain.commons.model.actor.Actor;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;

public interface DeletionTrigger extends ActionTrigger {

    @Override
    Actor getActor();

    DeletionId getDeletionId();

    DeletionByCascadeTrigger nextTrigger();

    Boolean isDirectlyTriggeredByActor();

}
