/*
 * Decides how long trashed entries are kept before they expire, as a DeletionPeriod. The order of
 * checks matters. A disabled trash bin always yields one day. A disabled release flag yields the
 * fixed thirty days. Only then does the configured value apply, with the configuration default
 * used when that value is missing or rejected.
 */
package com.dravanix.dataroom.domain.settings.shared;

import com.dravanix.config.resolver.ReleaseFlagResolver;
import com.dravanix.dataroom.domain.config.application.LoadConfigDataroomsService;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriod;
import com.dravanix.domain.commons.model.Result;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Log4j2
@AllArgsConstructor
@Service
public class GetTrashBinRetentionPeriodService {

    private static final String TRASH_BIN_RETENTION_PERIOD_DEFAULT_KEY =
        "config.securooms.trashBinRetentionPeriod.defaultValue";
    private static final int LEGACY_RETENTION_PERIOD_IN_DAYS = 30;
    private static final int DISABLED_TRASH_BIN_RETENTION_PERIOD_IN_DAYS = 1;

    private final GetSecuroomsSettings getSecuroomsSettings;
    private final LoadConfigDataroomsService loadConfigDataroomsService;
    private final ReleaseFlagResolver releaseFlagResolver;

    public DeletionPeriod getTrashBinRetentionPeriod() {
        var trashBinSettings = getSecuroomsSettings.getSettings().trashBinSettings();

        // This check comes before the release flag, so a disabled trash bin gets the one-day
        // period whatever the flag says.
        if (!trashBinSettings.trashBinEnabled()) {
            return DeletionPeriod.from(DISABLED_TRASH_BIN_RETENTION_PERIOD_IN_DAYS).get();
        }

        if (!releaseFlagResolver.isReleaseFlagEnabled("dravanix.releaseFlags.dataroom.trashBinRetentionPeriod.enabled")) {
            return DeletionPeriod.from(LEGACY_RETENTION_PERIOD_IN_DAYS).get();
        }

        // A null retentionPeriodInDays means no value was set, and only in that case is the
        // default loaded, lazily through orElseGet.
        final var retentionPeriodInDays = Optional.ofNullable(trashBinSettings.retentionPeriodInDays())
            .orElseGet(this::loadDefaultPeriodInDays);
        final var retentionPeriodEither = DeletionPeriod.from(retentionPeriodInDays);

        if (Result.hasFailed(retentionPeriodEither)) {
            log.warn(
                "Parsing trash bin retention period '{}' failed with error {}, falling back to default",
                retentionPeriodInDays, Result.getFailure(retentionPeriodEither));
            // For example, a stored value rejected by DeletionPeriod.from is logged, and then the
            // configuration default, say 14, is parsed and returned instead.
            return DeletionPeriod.from(loadDefaultPeriodInDays()).get();
        }

        return retentionPeriodEither.get();
    }

    private int loadDefaultPeriodInDays() {
        return loadConfigDataroomsService.loadValueIntPrimitive(TRASH_BIN_RETENTION_PERIOD_DEFAULT_KEY);
    }
}
