/*
 * Converts the integer stored in configuration into a mandatory deletion period, wrapped in an
 * Either whose left side carries a settings error.
 */
package com.dravanix.dataroom.domain.settings.infrastructure.repository;

import com.dravanix.dataroom.domain.settings.model.errors.SecuroomsSettingsError;
import com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.MandatoryDeletionPeriod;
import com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.MandatoryDeletionPeriodNotSet;
import com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.MandatoryDeletionPeriodValue;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

public class DeletionPeriodMapper {

    public static Either<SecuroomsSettingsError, MandatoryDeletionPeriod> mapFromConfigurationValue(Integer configurationValue) {
        // -1 marks an unset deletion period in the configuration
        if (configurationValue == -1) {
            return Result.success(new MandatoryDeletionPeriodNotSet());
        }

        // Any value other than -1 goes through the value type's own check, and a failure there is
        // passed on as the left side instead of a period.
        final var mandatoryDeletionPeriodValue = MandatoryDeletionPeriodValue.fromConfigurationSettingValue(configurationValue);
        if (Result.hasFailed(mandatoryDeletionPeriodValue)) {
            return Result.fail(Result.getFailure(mandatoryDeletionPeriodValue));
        }
        // Reaching here means the check succeeded, so get() returns the validated value.
        return Result.success(mandatoryDeletionPeriodValue.get());
    }
}
