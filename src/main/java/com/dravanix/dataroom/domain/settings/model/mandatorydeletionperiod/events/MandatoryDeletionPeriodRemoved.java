/*
 * Immutable event recording that the mandatory deletion period was removed, keeping the previous
 * value, the moment and the acting user; it can only be built through now().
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
public class MandatoryDeletionPeriodRemoved implements MandatoryDeletionChanged {

    /**
     * Initialized here, so it is not a constructor parameter; each instance gets a new random id,
     * so Lombok equals tells apart events that are otherwise identical.
     */
    @NonNull UUID eventId = UUID.randomUUID();
    MandatoryDeletionPeriodDto previousValue;
    UniformPreciseTime when;
    UserActor actor;

    public static MandatoryDeletionPeriodRemoved now(MandatoryDeletionPeriodDto previousValue, UserActor actor) {
        return new MandatoryDeletionPeriodRemoved(previousValue, UniformPreciseTime.now(), actor);
    }

    public UUID getAggregateId() {
        return eventId;
    }

}
