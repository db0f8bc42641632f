/*
 * Deletion trigger for a delete the actor started explicitly; it starts a fresh deletion id and
 * trace, and nextTrigger hands that same actor, id and trace on to cascade triggers for the
 * content below.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import com.dravanix.dataroom.domain.commons.model.ActivityTriggerType;
import com.dravanix.dataroom.domain.commons.model.Trace;
import com.dravanix.dataroom.domain.commons.model.actor.Actor;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeletionByActorTrigger implements DeletionTrigger {

    Actor actor;
    DeletionId deletionId;
    Trace trace;

    /**
     * Creates a new DeletionId and Trace on each call, so two calls for the same actor yield
     * unrelated deletions; child content should get nextTrigger instead.
     */
    public static DeletionByActorTrigger newCascade(Actor actor) {
        return new DeletionByActorTrigger(actor, DeletionId.newDeletionId(), Trace.newTrace());
    }

    @Override
    public ActivityTriggerType getActivityTriggerType() {
        return ActivityTriggerType.EXPLICIT;
    }

    @Override
    public Actor getActor() {
        return actor;
    }

    @Override
    public DeletionId getDeletionId() {
        return deletionId;
    }

    @Override
    public Trace getTrace() {
        return trace;
    }

    /**
     * True here and false for cascade triggers, which lets callers tell the explicitly chosen item
     * from content removed along with it.
     */
    @Override
    public Boolean isDirectlyTriggeredByActor() {
        return true;
    }

    @Override
    public DeletionByCascadeTrigger nextTrigger() {
        return DeletionByCascadeTrigger.newCascadeFrom(this);
    }

}
