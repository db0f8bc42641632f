/*
 * Closed set of trash bin states, either disabled or enabled. update checks a requested DTO
 * against the current state and can yield a change event; apply turns such an event into the
 * resulting state or an error.
 */
package com.dravanix.dataroom.domain.settings.model.trashbinsettings;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.settings.model.errors.SecuroomsSettingsError;
import com.dravanix.dataroom.domain.settings.shared.TrashBinSettingsDto;

import io.vavr.control.Either;

import java.util.Optional;

public sealed interface TrashBinSettings permits
        TrashBinSettingsDisabled,
        TrashBinSettingsEnabled {

    /*
    Actual application of event changing TrashBinSettings occurs here.
     */
    Either<SecuroomsSettingsError, TrashBinSettings> apply(TrashBinSettingsChanged changed);

    /**
     * Overloads rather than overrides Object.equals, comparing this state with a DTO.
     */
    boolean equals(TrashBinSettingsDto trashBinSettingsDto);

    boolean isTrashBinEnabled();

    Optional<Integer> getRetentionPeriodInDays();

    TrashBinSettingsDto toDto();

    Optional<TrashBinSettingsChanged> update(TrashBinSettingsDto trashBinSettingsDto, UserActor actor);

}
