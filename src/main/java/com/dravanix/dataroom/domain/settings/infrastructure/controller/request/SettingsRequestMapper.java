/*
 * Turns a validated settings request into a SecuroomsSettingsDto, one section at a time. The
 * deletion period and watermark pass through as sent, while the trash bin section is completed
 * from configuration: a release flag decides whether a period chosen by the client is honoured,
 * and the configured default fills any gap. Apart from its two injected lookups, which are
 * consulted on each call, the mapper holds no state.
 */
package com.dravanix.dataroom.domain.settings.infrastructure.controller.request;

import com.dravanix.config.resolver.ReleaseFlagResolver;
import com.dravanix.dataroom.domain.config.application.LoadConfigDataroomsService;
import com.dravanix.dataroom.domain.settings.shared.MandatoryDeletionPeriodDto;
import com.dravanix.dataroom.domain.settings.shared.SecuroomsSettingsDto;
import com.dravanix.dataroom.domain.settings.shared.TrashBinSettingsDto;
import com.dravanix.dataroom.domain.settings.shared.WatermarkSettingsDto;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class SettingsRequestMapper {

    private static final String TRASH_BIN_DEFAULT_RETENTION_PERIOD_KEY = "config.securooms.trashBinRetentionPeriod.defaultValue";
    private static final String TRASH_BIN_RETENTION_PERIOD_RELEASE_FLAG = "dravanix.releaseFlags.dataroom.trashBinRetentionPeriod.enabled";
    private final LoadConfigDataroomsService loadConfigDataroomsService;
    private final ReleaseFlagResolver releaseFlagResolver;

    public SecuroomsSettingsDto mapToSecuroomsSettings(SecuroomsSettingsRequest request) {
        final MandatoryDeletionPeriodDto deletionPeriodSettings = getDeletionPeriodSettings(request.deletionPeriod());
        final TrashBinSettingsDto trashBinSettings = getTrashBinSettings(request.trashBin());
        final WatermarkSettingsDto watermarkSettings = getWatermarkSettings(request.watermark());

        return new SecuroomsSettingsDto(deletionPeriodSettings, trashBinSettings, watermarkSettings);
    }

    private TrashBinSettingsDto getTrashBinSettings(TrashBinRequest trashBinRequest) {
        // A disabled trash bin carries no retention period, whatever the request sent, and skips
        // both lookups.
        if (!trashBinRequest.enabled()) {
            return new TrashBinSettingsDto(false, null);
        }

        // With the release flag off, any requested period is ignored: enabled with 30 days yields
        // (true, configured default).
        if (!releaseFlagResolver.isReleaseFlagEnabled(TRASH_BIN_RETENTION_PERIOD_RELEASE_FLAG)) {
            return new TrashBinSettingsDto(true, loadDefaultRetentionPeriodInDays());
        }

        // With the flag on, a given period wins, so 14 yields (true, 14); a null period falls back
        // to the configured default.
        final int retentionPeriodInDays = trashBinRequest.retentionPeriodInDays() != null
                ? trashBinRequest.retentionPeriodInDays()
                : loadDefaultRetentionPeriodInDays();

        return new TrashBinSettingsDto(true, retentionPeriodInDays);
    }

    private int loadDefaultRetentionPeriodInDays() {
        // Read through the config service on each call rather than cached in this class.
        return loadConfigDataroomsService.loadValueIntPrimitive(TRASH_BIN_DEFAULT_RETENTION_PERIOD_KEY);
    }

    private static WatermarkSettingsDto getWatermarkSettings(WatermarkRequest watermarkRequest) {
        return new WatermarkSettingsDto(watermarkRequest.enabled());
    }

    private static MandatoryDeletionPeriodDto getDeletionPeriodSettings(DeletionPeriodRequest request) {
        final Integer deletionPeriodDays = request.mandatoryDeletionPeriodDays();
        // A null count yields a null DTO, so the resulting SecuroomsSettingsDto carries no
        // deletion period.
        if (deletionPeriodDays == null) {
            return null;
        }

        return new MandatoryDeletionPeriodDto(deletionPeriodDays);
    }

}
