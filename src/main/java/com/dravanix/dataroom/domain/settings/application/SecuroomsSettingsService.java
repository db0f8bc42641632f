/*
 * Reads and updates the combined settings. An update loads the current settings and lets them
 * compute change events from the incoming DTO and the acting user. It then applies those changes,
 * checks the trash bin retention against a configured maximum, stores the result, and only then
 * publishes the events. The whole update runs in one Spring transaction, so loading and storing
 * share it.
 */
package com.dravanix.dataroom.domain.settings.application;

import com.dravanix.dataroom.domain.settings.application.trashbin.LoadTrashBinRetentionPeriodMax;
import com.dravanix.dataroom.domain.settings.model.SecuroomsSettings;
import com.dravanix.dataroom.domain.settings.model.SecuroomsSettingsChanged;
import com.dravanix.dataroom.domain.settings.model.errors.SecuroomsSettingsError;
import com.dravanix.dataroom.domain.settings.shared.SecuroomsSettingsDto;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor
@Service
public class SecuroomsSettingsService {

    private final LoadSecuroomSettings loadSecuroomSettings;
    private final StoreSecuroomsSettings storeSecuroomsSettings;
    private final LoadTrashBinRetentionPeriodMax loadTrashBinRetentionPeriodMax;
    private final DomainEventPublisher domainEventPublisher;

    public SecuroomsSettings getSecuroomsSettings() {
        return loadSecuroomSettings.load();
    }

    @Transactional
    public Either<SecuroomsSettingsError, SecuroomsSettings> update(SecuroomsSettingsDto newSettings, SecutransferUser user) {
        final SecuroomsSettings settings = loadSecuroomSettings.load();
        final List<SecuroomsSettingsChanged> changes = settings.update(newSettings, user);
        // With no changes, nothing is applied, stored or published, and the freshly loaded
        // settings are returned unchanged.
        if (changes.isEmpty()) {
            return Result.success(settings);
        }
        final Either<SecuroomsSettingsError, SecuroomsSettings> applied = settings.apply(changes);
        if (applied.isLeft()) {
            return Result.fail(applied.getLeft());
        }
        // The cap is checked on the applied result, after the domain's own validation, so a value
        // over the maximum is never stored.
        if (exceedsMaxRetentionPeriod(applied.get())) {
            return Result.fail(SecuroomsSettingsError.TRASH_BIN_RETENTION_PERIOD_EXCEEDS_MAX);
        }
        final SecuroomsSettings storedSettings = storeSecuroomsSettings.store(applied.get());
        // Events are published only after a successful store, one per change, in list order.
        changes.forEach(domainEventPublisher::publish);
        return Result.success(storedSettings);
    }

    private boolean exceedsMaxRetentionPeriod(SecuroomsSettings settings){
        final int loadMaxRetentionPeriodInDays = loadTrashBinRetentionPeriodMax.loadMaxRetentionPeriodInDays();
        // a non-positive maximum means no limit
        if (loadMaxRetentionPeriodInDays <= 0) {
            return false;
        }
        // Example: with a maximum of 30, a retention of 45 gives true, while a retention of 30 or
        // an absent retention gives false.
        return settings
                .getTrashBinSettings()
                .getRetentionPeriodInDays()
                .filter(integer -> integer > loadMaxRetentionPeriodInDays)
                .isPresent();
    }
}
