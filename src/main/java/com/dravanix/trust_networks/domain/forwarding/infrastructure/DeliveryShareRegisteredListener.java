/*
 * Triggers forwarding of a newly registered delivery share to the trust network once the
 * registration has committed. Failures are logged and not propagated.
 */
package com.dravanix.trust_networks.domain.forwarding.infrastructure;

import com.dravanix.secumails.domain.delivery.model.DeliveryShareRegistered;
import com.dravanix.trust_networks.domain.forwarding.application.ForwardingDeliveryToTrustNetwork;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.scheduling.annotation.Async;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

@Log4j2
@RequiredArgsConstructor
public class DeliveryShareRegisteredListener {

    private final ForwardingDeliveryToTrustNetwork forwardingDelivery;

    /**
     * Runs asynchronously after commit, or straight away if there is no transaction, so the
     * forwarded share is already visible in the database.
     */
    @Async
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT, fallbackExecution = true)
    public void deliveryShareRegistered(DeliveryShareRegistered event) {
        log.debug("Delivery share registered event received for {}", event.deliveryShareUuid());
        var result = this.forwardingDelivery.forward(event.deliveryShareUuid());

        // A left result means forwarding failed. It is only logged as a warning with its reason,
        // and there is no retry. A right result is ignored.
        if (result.isLeft()) {
            log.warn("Failed to forward delivery {} to trust network: {}", event.deliveryShareUuid(), result.getLeft().getReason());
        }
    }

}
