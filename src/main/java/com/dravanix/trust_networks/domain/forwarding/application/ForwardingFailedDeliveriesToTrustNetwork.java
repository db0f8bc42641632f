/*
 * Retries failed trust network forwards by re-running the full forward for each delivery share
 * whose failed delivery is ready for retry at the given time. The no-argument overload uses the
 * current time; the other lets callers pass a fixed instant.
 */
package com.dravanix.trust_networks.domain.forwarding.application;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksOutstandingFailedDelivery;
import com.dravanix.trust_networks.forwarding.RetryFailedTrustNetworksDeliveries;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

/**
 * Service for retrying failed forwarding attempts through the Trust Networks Context.
 * Loads failed deliveries from the Trust Networks domain and delegates retry operations.
 */
@Service
@RequiredArgsConstructor
@Log4j2
public class ForwardingFailedDeliveriesToTrustNetwork implements RetryFailedTrustNetworksDeliveries {

    private final TrustNetworksDeliveryService trustNetworksDeliveryService;
    private final ForwardingDeliveryToTrustNetwork forwardingDeliveryToTrustNetwork;

    public void retryFailedDeliveries() {
        retryFailedDeliveries(UniformPreciseTime.now());
    }

    public void retryFailedDeliveries(UniformPreciseTime now) {
        // Load all failed deliveries and filter by retry readiness.
        var allFailed = trustNetworksDeliveryService.findAllFailed();
        // Collected into a set of share ids, so a share with several retry-ready failed recipients
        // is forwarded only once; for example, three failed entries spread across two shares
        // trigger two forwards.
        Set<UUID> failedDeliveryIds = allFailed.stream()
                .filter(delivery -> delivery.isRetryReady(now))
                .map(TrustNetworksOutstandingFailedDelivery::getDeliveryShareId)
                .collect(Collectors.toSet());

        for(UUID failedDeliveryId:failedDeliveryIds){
            log.info("Retry forwarding delivery share {} to Trust Network", failedDeliveryId);
            // forward runs over every recipient of the share, not just those that failed, and its
            // Either result is not inspected here.
            forwardingDeliveryToTrustNetwork.forward(failedDeliveryId);
        }
    }
}
