/*
 * Immutable event recording that the trash bin was switched on together with its retention period
 * in days, stamped with the current time by now().
 */
package com.dravanix.dataroom.domain.settings.model.trashbinsettings;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@Value
public class TrashBinEnabled implements TrashBinSettingsChanged {

    @NonNull UUID eventId = UUID.randomUUID();
    /**
     * Boxed Integer with no null check, so now() accepts null as well as any int value.
     */
    Integer retentionPeriodInDays;
    UniformPreciseTime when;
    UserActor actor;

    public static TrashBinEnabled now(Integer retentionPeriodInDays, UserActor actor) {
        return new TrashBinEnabled(retentionPeriodInDays, UniformPreciseTime.now(), actor);
    }

    public UUID getAggregateId() {
        return eventId;
    }

}
