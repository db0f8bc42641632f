package com.dravanix;

import com.dravanix.storage.Storage;
import com.dravanix.trust_networks.domain.common.infrastructure.TrustNetworkAvailability;
import com.dravanix.trust_networks.e2ee_access.application.SendPendingReleasableAccessDescriptors;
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
    private final SendPendingReleasableAccessDescriptors sendPendingReleasableAccessDescriptors;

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

    /** Releasable access descriptors are retried once they are an hour old: checking hourly keeps to that. */
    @Scheduled(initialDelayString = "PT1M", fixedDelayString = "PT1H")
    public void sendPendingReleasableAccessDescriptors() {
        sendPendingReleasableAccessDescriptors.sendAllPending();
    }
}
