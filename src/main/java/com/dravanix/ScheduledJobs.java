package com.dravanix;

import com.dravanix.trust_networks.forwarding.BackfillTrustNetworksForwardedDeliveries;
import com.dravanix.trust_networks.forwarding.RetryFailedTrustNetworksDeliveries;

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

    private final RetryFailedTrustNetworksDeliveries retryFailedTrustNetworksDeliveries;
    private final BackfillTrustNetworksForwardedDeliveries backfillTrustNetworksForwardedDeliveries;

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
}
