/*
 * ActionTrigger for actions started by a user. It pairs a UserActor with a Trace and always
 * reports EXPLICIT as the activity type.
 */
package com.dravanix.dataroom.domain.commons.model;

import com.dravanix.dataroom.domain.commons.model.actor.Actor;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The private constructor forces creation through from, which always attaches a new Trace.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class UserActionTrigger implements ActionTrigger {

    private final UserActor userActor;

    @Getter
    private final Trace trace;

    /**
     * Every call creates a distinct trace, so two triggers for the same user never share one.
     */
    public static UserActionTrigger from(UserActor userActor) {
        return new UserActionTrigger(userActor, Trace.newTrace());
    }

    @Override
    public Actor getActor() {
        return userActor;
    }

    @Override
    public ActivityTriggerType getActivityTriggerType() {
        return ActivityTriggerType.EXPLICIT;
    }
}
