/*
 * Starts a restore that a user requested; nextTrigger passes the same trace, deletion id and user
 * on to a cascade trigger for the items restored along with it.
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

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class RestoreByUserTrigger implements RestoreTrigger {
  /**
   * Each call opens a fresh trace, so two restores of the same deletion by the same user are still
   * traced separately.
   */
  public static RestoreByUserTrigger from(DeletionId deletionId, UserActor triggeredBy) {
    return new RestoreByUserTrigger(Trace.newTrace(), deletionId, triggeredBy);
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
    return ActivityTriggerType.EXPLICIT;
  }

  @Override
  public RestoreByCascadeTrigger nextTrigger() {
    return RestoreByCascadeTrigger.newCascadeFrom(this);
  }

  /**
   * Returns true so that consumers can tell this trigger apart from the cascade triggers derived
   * from it.
   */
  @Override
  public Boolean isDirectlyTriggeredByActor() {
    return true;
  }
}
