/*
 * Immutable event recording that the trash bin was switched off; unlike the enabled events it
 * carries no retention period, only a random eventId, the time and the acting user, both set
 * through now().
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
public class TrashBinDisabled implements TrashBinSettingsChanged {

    @NonNull UUID eventId = UUID.randomUUID();
    UniformPreciseTime when;
    UserActor actor;

    public static TrashBinDisabled now(UserActor actor) {
        return new TrashBinDisabled(UniformPreciseTime.now(), actor);
    }

    public UUID getAggregateId() {
        return eventId;
    }

}
