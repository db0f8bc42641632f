/*
 * Repairs sent trust-network deliveries that lack a forwarded delivery: it loads them all, creates
 * a forwarded delivery for each past send, links it back and counts the links. Each delivery runs
 * in its own transaction, so a failure rolls back only that delivery and the loop carries on.
 */
package com.dravanix.trust_networks.domain.forwarding.application;

import com.dravanix.secumails.domain.delivery.infrastructure.CreateForwardedDeliveryForPastSend;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksDeliveries;
import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksSentDelivery;
import com.dravanix.trust_networks.forwarding.BackfillTrustNetworksForwardedDeliveries;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;

@Service
@RequiredArgsConstructor
@Log4j2
public class BackfillTrustNetworksForwardedDeliveriesService implements BackfillTrustNetworksForwardedDeliveries {

    private final TrustNetworksDeliveries trustNetworksDeliveries;
    private final CreateForwardedDeliveryForPastSend createForwardedDeliveryForPastSend;
    private final TransactionTemplate transactionTemplate;

    public int backfillSentDeliveriesWithoutForwardedDelivery() {
        List<TrustNetworksSentDelivery> deliveries = trustNetworksDeliveries.findSentDeliveriesWithoutForwardedDelivery();
        // Returns 0 early, so nothing is logged when there is no work.
        if (deliveries.isEmpty()) {
            return 0;
        }

        log.info("Backfilling forwarded deliveries for {} sent trust-network deliveries without one",
                deliveries.size());

        // The count is incremented only after a delivery's transaction has committed its link.
        int linked = 0;
        for (TrustNetworksSentDelivery sent : deliveries) {
            try {
                Boolean didLink = transactionTemplate.execute(status -> {
                    Optional<UUID> forwardedDeliveryId = createForwardedDeliveryForPastSend.createForPastSend(
                            sent.getDeliveryShareId(),
                            sent.getRecipientEmail(),
                            sent.getCreated().toEpochMilli()
                    );
                    // An empty result links nothing and is not counted, yet it raises no error.
                    if (forwardedDeliveryId.isPresent()) {
                        trustNetworksDeliveries.linkForwardedDelivery(sent.getId(), forwardedDeliveryId.get());
                        return true;
                    }
                    return false;
                });
                if (Boolean.TRUE.equals(didLink)) {
                    linked++;
                }
            } catch (RuntimeException e) {
                // A RuntimeException from creation or linking rolls back that delivery's
                // transaction and is only logged.
                log.warn("Failed to backfill forwarded delivery for trust-network delivery [{}] of share [{}], skipping",
                        sent.getId(), sent.getDeliveryShareId(), e);
            }
        }

        log.info("Linked {} of {} sent trust-network deliveries to a forwarded delivery",
                linked, deliveries.size());
        // The count covers linked deliveries only, so it can fall below the number found: for
        // example, 5 found with one empty result and one exception returns 3.
        return linked;
    }
}
