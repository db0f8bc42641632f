/*
 * Describes what caused an action: its trace, the actor, and whether it was explicit or implicit.
 */
package com.dravanix.dataroom.domain.commons.model;

import com.dravanix.dataroom.domain.commons.model.actor.Actor;

public interface ActionTrigger {
    Trace getTrace();

    Actor getActor();

    ActivityTriggerType getActivityTriggerType();
}
