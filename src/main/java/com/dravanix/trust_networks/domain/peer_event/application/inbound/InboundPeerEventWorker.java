/*
 * Pulls up to 128 stored inbound peer events per run, hands each to the handler as a DTO, and
 * records the outcome on the stored row. A success marks the row processed. A failure raises its
 * failure count and stops the rest of that partner's events in this run. All markings and the
 * purge cutoff use the one timestamp taken at the start of the run. Terminal rows older than the
 * retention period are deleted after the loop.
 */
package com.dravanix.trust_networks.domain.peer_event.application.inbound;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.peer_event.application.dto.PeerEventDto;
import com.dravanix.trust_networks.domain.peer_event.model.PeerInboundEvent;
import com.dravanix.trust_networks.domain.peer_event.model.PeerInboundEvents;
import com.dravanix.trust_networks.peer_event.ProcessPeerInboundEvents;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

/**
 * Polls stored inbound peer events and processes them by dispatching them to the
 * {@link InboundPeerEventHandler}.
 *
 * Events of a partner that had a failure in the current run are skipped for the rest of that run.
 * Failed events are retried (see {@link PeerInboundEvents#findPendingOrFailed}); terminal rows are
 * purged after a retention period.
 */
@Service
@RequiredArgsConstructor
@Log4j2
public class InboundPeerEventWorker implements ProcessPeerInboundEvents {

    /** How long terminal (processed / permanently failed) events are kept before deletion. */
    static final Duration TERMINAL_RETENTION = Duration.ofDays(30);

    private final PeerInboundEvents peerInboundEvents;
    private final InboundPeerEventHandler dispatcher;

    @Override
    public void processPendingEvents() {
        // Captured once so every marking in this run and the purge cutoff at the end use the same
        // instant.
        UniformPreciseTime now = UniformPreciseTime.now();

        // The batch is capped at 128 rows; anything beyond waits for a later run.
        List<PeerInboundEvent> pendingEvents = peerInboundEvents.findPendingOrFailed(128);

        // Keyed by partner URL. For a batch A1, A2, B1 where A1 fails, A2 is skipped this run but
        // B1 is still handled, so A2 is never handled ahead of the failed A1.
        Set<String> failingPartners = new HashSet<>();
        for (PeerInboundEvent event : pendingEvents) {
            if (failingPartners.contains(event.getPartnerUrl())) {
                continue;
            }
            if (!processEvent(event, now)) {
                failingPartners.add(event.getPartnerUrl());
            }
        }

        // Runs after the loop whether or not any event failed, because failures are recorded
        // rather than thrown.
        deleteExpiredEvents(now);
    }

    /**
     * @return whether the event was processed
     */
    private boolean processEvent(PeerInboundEvent event, UniformPreciseTime now) {
        // Any exception from dispatch or from markProcessed is caught here, so one bad event never
        // aborts the loop for the others.
        try {
            dispatcher.dispatch(toDto(event));
            // a crash between dispatch and this marking reprocesses the event on the next run
            peerInboundEvents.markProcessed(event.getId(), now);
            return true;
        } catch (Exception e) {
            log.error("Failed to process inbound peer event [{}] of type {}", event.getId(), event.getEventType(), e);
            // With failureCount 3 the next count is 4, so the row is marked failed and retried.
            // With failureCount 4 the next count is 5, so the row becomes permanently failed. An
            // event is therefore attempted at most five times.
            int nextFailureCount = event.getFailureCount() + 1;
            if (nextFailureCount >= 5) {
                peerInboundEvents.markFailedPermanently(event.getId(), now);
            } else {
                peerInboundEvents.markFailed(event.getId(), nextFailureCount, now);
            }
            return false;
        }
    }

    private void deleteExpiredEvents(UniformPreciseTime now) {
        // The cutoff is now minus 30 days; only rows that are terminal before that instant are
        // removed.
        int deleted = peerInboundEvents.deleteTerminalBefore(UniformPreciseTime.from(now.getTime().minus(TERMINAL_RETENTION)));
        if (deleted > 0) {
            log.info("Deleted {} terminal inbound peer event(s)", deleted);
        }
    }

    private static PeerEventDto toDto(PeerInboundEvent event) {
        // The creation time is sent as epoch milliseconds.
        return new PeerEventDto(event.getId(), event.getCreated().toEpochMilli(), event.getEventType(), event.getPayload());
    }
}
