/*
 * Deletion trigger for content removed implicitly as part of a larger delete; it copies deletion
 * id, actor and trace from the trigger it follows, so every item in one cascade shares the same
 * identifiers.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import com.dravanix.dataroom.domain.commons.model.ActivityTriggerType;
import com.dravanix.dataroom.domain.commons.model.Trace;
import com.dravanix.dataroom.domain.commons.model.actor.Actor;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeletionByCascadeTrigger implements DeletionTrigger {

    DeletionId deletionId;

    @Getter
    Actor actor;

    @Getter
    Trace trace;

    /**
     * Accepts either trigger type, so a chain of actor trigger, cascade, cascade keeps the first
     * trigger's deletion id, actor and trace unchanged at every depth.
     */
    public static DeletionByCascadeTrigger newCascadeFrom(DeletionTrigger deletionTrigger) {
        return new DeletionByCascadeTrigger(deletionTrigger.getDeletionId(), deletionTrigger.getActor(),
                deletionTrigger.getTrace());
    }

    @Override
    public ActivityTriggerType getActivityTriggerType() {
        return ActivityTriggerType.IMPLICIT;
    }

    @Override
    public DeletionByCascadeTrigger nextTrigger() {
        return newCascadeFrom(this);
    }

    @Override
    public Boolean isDirectlyTriggeredByActor() {
        return false;
    }

    @Override
    public DeletionId getDeletionId() {
        return this.deletionId;
    }

}
