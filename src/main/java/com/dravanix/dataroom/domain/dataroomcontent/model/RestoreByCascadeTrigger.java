/*
 * Describes a restore that happens as a consequence of another restore rather than by a user's own
 * request. It is only built by copying the trace, deletion id and user from an existing trigger,
 * so every trigger in a cascade chain carries the same trace and deletion id as the trigger that
 * began it.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import com.dravanix.dataroom.domain.commons.model.ActivityTriggerType;
import com.dravanix.dataroom.domain.commons.model.Trace;
import com.dravanix.dataroom.domain.commons.model.actor.Actor;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The constructor is private, and Lombok's null checks on the three fields reject any null copied
 * from the source trigger with a NullPointerException.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class RestoreByCascadeTrigger implements RestoreTrigger {
  public static RestoreByCascadeTrigger newCascadeFrom(RestoreTrigger restoreByUserTrigger) {
    return new RestoreByCascadeTrigger(
        restoreByUserTrigger.getTrace(),
        restoreByUserTrigger.getDeletionId(),
        restoreByUserTrigger.getTriggeredBy());
  }

  @NonNull private final Trace trace;
  @NonNull @Getter private final DeletionId deletionId;
  @NonNull @Getter private final UserActor triggeredBy;

  @Override
  public Trace getTrace() {
    return trace;
  }

  @Override
  public Actor getActor() {
    return triggeredBy;
  }

  @Override
  public ActivityTriggerType getActivityTriggerType() {
    return ActivityTriggerType.IMPLICIT;
  }

  @Override
  public RestoreByCascadeTrigger nextTrigger() {
    return RestoreByCascadeTrigger.newCascadeFrom(this);
  }

  @Override
  public Boolean isDirectlyTriggeredByActor() {
    return false;
  }
}
