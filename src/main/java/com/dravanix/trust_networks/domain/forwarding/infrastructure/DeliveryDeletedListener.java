/*
 * Cleans up forwarding data when delivery shares are removed. It reacts to both the single and the
 * bulk deletion event and passes the share ids on to the delivery service.
 */
package com.dravanix.trust_networks.domain.forwarding.infrastructure;

import com.dravanix.model.BulkDeliveryShareDeleted;
import com.dravanix.model.DeliveryShareDeleted;
import com.dravanix.trust_networks.domain.forwarding.application.TrustNetworksDeliveryService;

import lombok.AllArgsConstructor;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

@Service
@AllArgsConstructor
public class DeliveryDeletedListener {

    private final TrustNetworksDeliveryService trustNetworksDeliveryService;

    /**
     * Runs asynchronously on a separate thread, and only after the publishing transaction commits,
     * so a rolled-back deletion triggers no cleanup. With fallbackExecution=true the handler also
     * runs when the event is published outside any transaction. Exceptions do not reach the
     * publisher.
     */
    @Async
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT, fallbackExecution = true)
    public void deletedDelivery(DeliveryShareDeleted deliveryShareDeleted) {
        trustNetworksDeliveryService.deleteByDeliveryShareUuid(deliveryShareDeleted.getDeliveryShareId());
    }

    @Async
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT, fallbackExecution = true)
    public void deletedBulkDelivery(BulkDeliveryShareDeleted bulkDeliveryShareDeleted) {
        // Collects every share id into one list so that cleanup is a single service call rather
        // than one call per share.
        var toDelete = bulkDeliveryShareDeleted.getDeliverySharesDeleted()
                .stream()
                .map(DeliveryShareDeleted::getDeliveryShareId)
                .toList();

        trustNetworksDeliveryService.deleteByDeliveryShareUuids(toDelete);
    }

}
