package com.dravanix;

import com.dravanix.dataroom.domain.deletionperiod.application.DeleteFilesAfterPeriodService;
import com.dravanix.dataroom.domain.file.application.fileversion.DeleteFileVersionsAfterExpirationPeriod;
import com.dravanix.storage.Storage;
import com.dravanix.trust_networks.domain.common.infrastructure.TrustNetworkAvailability;
import com.dravanix.trust_networks.forwarding.BackfillTrustNetworksForwardedDeliveries;
import com.dravanix.trust_networks.forwarding.RetryFailedTrustNetworksDeliveries;
import com.dravanix.trust_networks.peer.application.SyncWithRegistry;

import lombok.RequiredArgsConstructor;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Starts the background work that the parts offer and nothing else calls: one @Scheduled method
 * per job.
 */
@Component
@RequiredArgsConstructor
public class ScheduledJobs {

    private final Storage storage;
    private final RetryFailedTrustNetworksDeliveries retryFailedTrustNetworksDeliveries;
    private final BackfillTrustNetworksForwardedDeliveries backfillTrustNetworksForwardedDeliveries;
    private final SyncWithRegistry syncWithRegistry;
    private final TrustNetworkAvailability trustNetworkAvailability;
    private final DeleteFilesAfterPeriodService deleteFilesAfterPeriodService;
    private final DeleteFileVersionsAfterExpirationPeriod deleteFileVersionsAfterExpirationPeriod;

    /** Uploads are valid for a limited time (two days for data room files); expired ones are abandoned. */
    @Scheduled(fixedDelayString = "${dravanix.storage.expiryCheckInterval}")
    void abandonExpiredUploads() {
        storage.abandonExpiredUploads();
    }

    /** Failed forwards wait 5, 10, 20, then 40 minutes: checking every minute keeps to that back-off. */
    @Scheduled(initialDelay = 60_000, fixedDelay = 60_000)
    public void retryFailedTrustNetworksDeliveries() {
        retryFailedTrustNetworksDeliveries.retryFailedDeliveries();
    }

    /** A one-off repair: runs once, a minute after the start. */
    @Scheduled(initialDelay = 60_000, fixedDelay = Long.MAX_VALUE)
    public void backfillTrustNetworksForwardedDeliveries() {
        backfillTrustNetworksForwardedDeliveries.backfillSentDeliveriesWithoutForwardedDelivery();
    }

    /** Registers this server at the registry, later renews its certificate once 75% of its lifetime has passed. */
    @Scheduled(initialDelayString = "PT1M", fixedDelayString = "PT1H")
    void syncWithRegistry() {
        if (trustNetworkAvailability.isSyncWithRegistryEnabled()) {
            syncWithRegistry.sync();
        }
    }

    /** Deletion periods count in days: checking hourly deletes a file within an hour of its date. */
    @Scheduled(initialDelayString = "PT1M", fixedDelayString = "PT1H")
    void deleteFilesOlderThanDeletionPeriod() {
        deleteFilesAfterPeriodService.deleteFilesOlderThanDeletionPeriod();
    }

    /** Older file versions expire after 30 days: checking hourly keeps to that. */
    @Scheduled(initialDelayString = "PT1M", fixedDelayString = "PT1H")
    void deleteFileVersionsOlderThanExpirationPeriod() {
        deleteFileVersionsAfterExpirationPeriod.deleteFileVersionsOlderThanExpirationPeriod();
    }
}
