/*
 * Immutable event recording that a mandatory deletion period was set, carrying only the new value
 * plus the time and the acting user.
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
public class MandatoryDeletionPeriodSet implements MandatoryDeletionChanged {

    @NonNull UUID eventId = UUID.randomUUID();
    MandatoryDeletionPeriodDto newValue;
    UniformPreciseTime when;
    UserActor actor;

    /**
     * The private constructor takes newValue, when and actor in field order; this factory supplies
     * the current time, so outside callers cannot choose the timestamp.
     */
    public static MandatoryDeletionPeriodSet now(MandatoryDeletionPeriodDto newValue, UserActor actor) {
        return new MandatoryDeletionPeriodSet(newValue, UniformPreciseTime.now(), actor);
    }

    public UUID getAggregateId() {
        return eventId;
    }

}
