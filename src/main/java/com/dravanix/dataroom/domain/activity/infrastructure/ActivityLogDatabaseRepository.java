/*
 * Persists domain activities by flattening each Activity into an ActivityDatabaseEntity and
 * passing it to the JPA repository. The constructor is package-private, so only code in this
 * package can create it.
 */
package com.dravanix.dataroom.domain.activity.infrastructure;

import com.dravanix.dataroom.domain.activity.model.Activities;
import com.dravanix.dataroom.domain.activity.model.Activity;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class ActivityLogDatabaseRepository implements Activities {

  private final ActivityLogEntityRepository activityLogEntityRepository;

  @Override
  public void save(Activity activity) {
    // User id and email are filled only for a UserActor; any other actor type stores both as null.
    UUID userId;
    String email;
    if (activity.getActor() instanceof UserActor userActor) {
      userId = userActor.userId().getId();
      email = userActor.email().getEmail();
    } else {
      userId = null;
      email = null;
    }

    // Value objects are unwrapped to raw fields here, and the trace is reduced to its inner id.
    activityLogEntityRepository.save(new ActivityDatabaseEntity(
        activity.getDataroomId().getId(),
        activity.getDataroomName().getName(),
        activity.getContentId(),
        activity.getContentName().getName(),
        activity.getContentPath().getPath(),
        activity.getContentType(),
        activity.getEventType(),
        activity.getHappenedAt().getTime(),
        userId,
        email,
        activity.getPreviousValue(),
        activity.getValue(),
        activity.getTrace().id().id(),
        activity.getActivityTriggerType()
    ));
  }
}
