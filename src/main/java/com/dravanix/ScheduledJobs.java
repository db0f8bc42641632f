package com.dravanix;

import com.dravanix.trust_networks.domain.common.infrastructure.TrustNetworkAvailability;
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

    private final SyncWithRegistry syncWithRegistry;
    private final TrustNetworkAvailability trustNetworkAvailability;

    /** Registers this server at the registry, later renews its certificate once 75% of its lifetime has passed. */
    @Scheduled(initialDelayString = "PT1M", fixedDelayString = "PT1H")
    void syncWithRegistry() {
        if (trustNetworkAvailability.isSyncWithRegistryEnabled()) {
            syncWithRegistry.sync();
        }
    }
}
