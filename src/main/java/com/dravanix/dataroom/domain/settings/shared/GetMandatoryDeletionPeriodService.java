/*
 * Turns the optional mandatory deletion period from the dataroom settings into a DeletionPeriod.
 * It yields an empty Optional when the setting is absent or cannot be parsed. Settings are read
 * afresh through GetSecuroomsSettings on every call, so nothing is cached here.
 */
package com.dravanix.dataroom.domain.settings.shared;

import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriod;
import com.dravanix.domain.commons.model.Result;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Log4j2
@AllArgsConstructor
@Service
public class GetMandatoryDeletionPeriodService {

    private final GetSecuroomsSettings getSecuroomsSettings;

    public Optional<DeletionPeriod> getMandatoryDeletionPeriod() {
        var mandatoryDeletionPeriodDto = getSecuroomsSettings.getSettings().mandatoryDeletionPeriod();

        if (mandatoryDeletionPeriodDto == null) {
            return Optional.empty();
        }

        var deletionPeriodEither = DeletionPeriod.from(mandatoryDeletionPeriodDto.mandatoryDeletionPeriod());

        // A rejected value is logged and then treated like an absent one, so callers get an empty
        // Optional rather than the failure.
        if (Result.hasFailed(deletionPeriodEither)) {
            log.warn(
                "Parsing mandatory deletion period '{}' failed with error {}",
                mandatoryDeletionPeriodDto.mandatoryDeletionPeriod(), Result.getFailure(deletionPeriodEither));
            return Optional.empty();
        }

        return Optional.of(deletionPeriodEither.get());
    }
}
