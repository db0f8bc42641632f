/*
 * Turns each PeerExchanged event into a write to the exchange log after the publishing transaction
 * commits, run on a separate executor so the publisher neither waits for nor sees a failure of
 * that write.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import com.dravanix.trust_networks.domain.peer.model.PeerExchangeLog;
import com.dravanix.trust_networks.domain.peer.model.PeerExchanged;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

@Log4j2
@Component
@RequiredArgsConstructor
public class PeerExchangeLogListener {

    private final PeerExchangeLog peerExchangeLog;

    /**
     * fallbackExecution makes events published outside any transaction still get handled instead
     * of dropped.
     */
    @Async("boundedEventTaskExecutor")
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT, fallbackExecution = true)
    public void handle(PeerExchanged event) {
        try {
            peerExchangeLog.recordExchange(event.domain(), event.serverUrl(), event.occurredAt(), event.direction());
        } catch (RuntimeException e) {
            log.warn("Could not record a {} exchange", event.direction(), e);
        }
    }
}
