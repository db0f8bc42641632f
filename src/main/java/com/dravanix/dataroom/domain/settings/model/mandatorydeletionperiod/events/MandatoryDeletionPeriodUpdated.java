/*
 * Immutable event recording a change of the mandatory deletion period from one value to another;
 * it keeps both previousValue and newValue so consumers see both sides of the change together,
 * with the time and acting user.
 */
package com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.events;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.settings.shared.MandatoryDeletionPeriodDto;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@Value
public class MandatoryDeletionPeriodUpdated implements MandatoryDeletionChanged {

    @NonNull UUID eventId = UUID.randomUUID();
    MandatoryDeletionPeriodDto previousValue;
    MandatoryDeletionPeriodDto newValue;
    UniformPreciseTime when;
    UserActor actor;

    public static MandatoryDeletionPeriodUpdated now(MandatoryDeletionPeriodDto previousValue, MandatoryDeletionPeriodDto newValue, UserActor actor) {
        return new MandatoryDeletionPeriodUpdated(previousValue, newValue, UniformPreciseTime.now(), actor);
    }

    /**
     * Returns this event's own random eventId rather than a caller-supplied id, so each call to
     * now() yields a different value.
     */
    public UUID getAggregateId() {
        return eventId;
    }

}
