/*
 * Immutable event recording a changed trash bin retention period; it holds only the new day count,
 * not the previous one, plus the time and acting user.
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
public class TrashBinRetentionPeriodUpdated implements TrashBinSettingsChanged {

    @NonNull UUID eventId = UUID.randomUUID();
    Integer retentionPeriodInDays;
    UniformPreciseTime when;
    UserActor actor;

    /**
     * The private constructor takes retentionPeriodInDays, when and actor in that order; eventId
     * is left out because it is already initialized.
     */
    public static TrashBinRetentionPeriodUpdated now(Integer retentionPeriodInDays, UserActor actor) {
        return new TrashBinRetentionPeriodUpdated(retentionPeriodInDays, UniformPreciseTime.now(), actor);
    }

    public UUID getAggregateId() {
        return eventId;
    }

}
