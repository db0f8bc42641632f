/*
 * Delivers queued outbound peer events to each system user's partner server as one HTTP batch per
 * user and run. For every user with pending or failed events, it keeps the events that are ready
 * now and loads the user's partner connector. It resolves capabilities once, marks unsupported
 * types as skipped and posts the rest. Each event's outcome is written back through
 * PeerOutboundEvents. A failure goes through markFailed, which picks retry or permanent failure
 * from the event itself. After all users, terminal rows past their retention window are deleted.
 */
package com.dravanix.trust_networks.domain.peer_event.application.outbound;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.application.CapabilityResolver;
import com.dravanix.trust_networks.domain.connection.infrastructure.http.RequestResult;
import com.dravanix.trust_networks.domain.connection.model.CapabilityEvaluator;
import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServer;
import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServerProvider;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectorError;
import com.dravanix.trust_networks.domain.forwarding.application.PartnerServerConnectorLoader;
import com.dravanix.trust_networks.domain.forwarding.model.PartnerServerConnector;
import com.dravanix.trust_networks.domain.peer_event.application.dto.PeerEventBatchResponseDto;
import com.dravanix.trust_networks.domain.peer_event.application.dto.PeerEventDto;
import com.dravanix.trust_networks.domain.peer_event.model.PeerEventType;
import com.dravanix.trust_networks.domain.peer_event.model.PeerOutboundEvent;
import com.dravanix.trust_networks.domain.peer_event.model.PeerOutboundEventStatus;
import com.dravanix.trust_networks.domain.peer_event.model.PeerOutboundEvents;
import com.dravanix.trust_networks.domain.user.model.UserId;
import com.dravanix.trust_networks.peer_event.DistributePeerOutboundEvents;

import io.vavr.control.Either;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import okhttp3.Response;

import org.springframework.stereotype.Service;

/**
 * Relays accumulated outbound {@link PeerOutboundEvent peer events} (implements
 * {@link DistributePeerOutboundEvents}) to a partner server in one batch.
 * <p>
 * It scans for system users that have sendable events, resolves each user's partner connector
 * <em>once</em> and evaluates its capabilities, then sends the batch. Capability filtering is
 * done per event against that single resolved capability set:
 * <ul>
 *   <li>event type not supported by the partner -> {@link PeerOutboundEventStatus#SKIPPED} and dropped
 *       <em>before</em> the send;</li>
 *   <li>supported events are sent in one batch; the events the partner reports as processed are marked
 *       {@link PeerOutboundEventStatus#SENT}. The others are marked
 *       {@link PeerOutboundEventStatus#FAILED} to be retried, or
 *       {@link PeerOutboundEventStatus#FAILED_PERMANENTLY} once their next failure is to be permanent.</li>
 * </ul>
 * On every run terminal rows are purged once past their retention window
 * ({@link #SENT_RETENTION} for {@code SENT}/{@code SKIPPED}, the longer {@link #FAILED_PERMANENTLY_RETENTION}
 * for permanently failed events). Pending/failed rows are never deleted.
 */
@Service
@Log4j2
@RequiredArgsConstructor
public class PeerEventRelay implements DistributePeerOutboundEvents {

    /** At most this many events per system user are considered per run; the rest follow next run. */
    public static final int MAX_EVENTS_PER_PARTNER_PER_RUN = 128;

    /** Sent or skipped events are kept this long before deleting so the table stays bounded. */
    public static final Duration SENT_RETENTION = Duration.ofHours(24);
    /** Permanently failed events are kept longer than {@link #SENT_RETENTION}. */
    public static final Duration FAILED_PERMANENTLY_RETENTION = Duration.ofDays(30);

    /** Statuses that are dispatched each run (fresh work and retries). */
    private static final List<PeerOutboundEventStatus> SENDABLE_STATUSES =
            List.of(PeerOutboundEventStatus.PENDING, PeerOutboundEventStatus.FAILED);

    private final PeerOutboundEvents peerOutboundEvents;
    private final PartnerServerConnectorLoader partnerServerConnectorLoader;
    private final CapabilityResolver capabilityResolver;
    private final ConnectorToPartnerServerProvider connectorProvider;

    public void distributePendingEvents() {
        // One timestamp shared by readiness checks, all status markings and both purge cutoffs in
        // this run.
        UniformPreciseTime now = UniformPreciseTime.now();
        // Users are handled one after another. An exception escaping relayForSystemUser would stop
        // later users and the purge below, since nothing here catches it.
        for (UUID uuid : peerOutboundEvents.findSystemUserUuidsWithStatusIn(SENDABLE_STATUSES)) {
            relayForSystemUser(uuid, now);
        }
        // The purge runs only after every user has been relayed.
        deleteExpiredTerminalEvents(now);
    }

    /**
     * Purges terminal rows that have exceeded their retention. Sent/skipped rows get the shorter
     * {@link #SENT_RETENTION}; permanently failed rows are kept longer ({@link #FAILED_PERMANENTLY_RETENTION}).
     * Pending/failed rows are never touched (they are retried).
     */
    private void deleteExpiredTerminalEvents(UniformPreciseTime now) {
        // Cutoff is now minus 24 hours for SENT and SKIPPED rows.
        int deletedSentOrSkipped = peerOutboundEvents.deleteWithStatusBefore(
                List.of(PeerOutboundEventStatus.SENT, PeerOutboundEventStatus.SKIPPED),
                UniformPreciseTime.from(now.getTime().minus(SENT_RETENTION)));
        // Cutoff is now minus 30 days for FAILED_PERMANENTLY rows.
        int deletedFailedPermanently = peerOutboundEvents.deleteWithStatusBefore(
                List.of(PeerOutboundEventStatus.FAILED_PERMANENTLY),
                UniformPreciseTime.from(now.getTime().minus(FAILED_PERMANENTLY_RETENTION)));
        // Logs only when something was deleted, to avoid a line on every idle run.
        if (deletedSentOrSkipped > 0 || deletedFailedPermanently > 0) {
            log.info("Deleted {} terminal peer outbound event(s) ({} SENT/SKIPPED, {} FAILED_PERMANENTLY)",
                    deletedSentOrSkipped + deletedFailedPermanently, deletedSentOrSkipped, deletedFailedPermanently);
        }
    }

    private void relayForSystemUser(UUID systemUserUuid, UniformPreciseTime now) {
        // Takes at most 128 of the user's oldest sendable rows, then drops those whose
        // isReadyToSend is false at this run's instant. Those rows stay in the table untouched for
        // a later run.
        List<PeerOutboundEvent> ready = peerOutboundEvents
                .findOldestForSystemUser(systemUserUuid, SENDABLE_STATUSES, MAX_EVENTS_PER_PARTNER_PER_RUN).stream()
                // skip events that are not ready to be sent yet
                .filter(event -> event.isReadyToSend(now))
                .toList();
        // Returning here avoids loading a connector for a user whose events are all not yet ready.
        if (ready.isEmpty()) {
            return;
        }

        Optional<PartnerServerConnector> connectorOpt = partnerServerConnectorLoader.findByUserId(UserId.from(systemUserUuid));
        if (connectorOpt.isEmpty()) {
            log.warn("No partner connector for system user {}; failing {} peer event(s)", systemUserUuid, ready.size());
            // With no connector there is no HTTP exchange, so -1 stands in the status-code field
            // and NO_CONNECTOR is the error code. Each event still counts a failure, so it can
            // reach permanent failure.
            ready.forEach(event -> markFailed(event, -1, "NO_CONNECTOR", now));
            return;
        }
        PartnerServerConnector connector = connectorOpt.get();

        // resolve the partner's capabilities once, evaluated per event below
        CapabilityEvaluator capabilities = capabilityResolver.supports(connector);

        // filter out events the partner does not support before sending
        List<PeerOutboundEvent> toSend = new ArrayList<>();
        // Skipped events are marked before any network call, so they are settled even when the
        // send below fails.
        for (PeerOutboundEvent event : ready) {
            if (!supports(capabilities, event)) {
                log.info("Connection to {} does not support peer event {}; marking SKIPPED", connector, event.getId());
                peerOutboundEvents.markSkipped(event.getId(), now);
            } else {
                toSend.add(event);
            }
        }

        // No request is made when every ready event was skipped.
        if (!toSend.isEmpty()) {
            send(connector, toSend, now);
        }
    }

    private void send(PartnerServerConnector connector, List<PeerOutboundEvent> toSend, UniformPreciseTime now) {
        // Building the HTTP connector can fail separately from loading the stored connector. That
        // case fails the whole batch with the error's name as code and -1 as status.
        Either<ConnectorError, ConnectorToPartnerServer> connectorResult = connectorProvider.create(connector);
        if (connectorResult.isLeft()) {
            // connector could not be created: retry the batch later
            log.warn("Could not create connector to {} ({}); will retry peer event batch", connector, connectorResult.getLeft());
            failAll(toSend, -1, connectorResult.getLeft().name(), now);
            return;
        }

        // The DTO list keeps the order of toSend, which the acknowledgement loop below relies on.
        List<PeerEventDto> dtos = toSend.stream().map(PeerEventRelay::toDto).toList();
        RequestResult<Integer, PeerEventBatchResponseDto> result = connectorResult.get()
                .postJson("/api/trustnetworks/v1/peer-events", dtos, PeerEventBatchResponseDto.class, Response::code);

        if (!result.wasSuccessfulWithResponse()) {
            int statusCode = result.getStatusCode();
            // A transport exception yields TRANSPORT_ERROR. Otherwise the code is built from the
            // HTTP status, for example a 503 gives HTTP_503. Either way every event in the batch
            // is failed.
            String errorCode = result.getException() != null ? "TRANSPORT_ERROR" : "HTTP_" + statusCode;
            log.warn("Peer event batch to {} failed (status {}); will retry {} event(s)", connector, statusCode, toSend.size());
            failAll(toSend, statusCode, errorCode, now);
            return;
        }

        // the partner acknowledges how many events of the batch, in order, it processed; those are
        // marked sent, the rest were not processed and are retried
        int processed = result.getSuccess().processedCount();
        // For 5 events and processedCount 3, indices 0 to 2 are marked sent and 3 to 4 fail with
        // NOT_PROCESSED. A count of 0 or less fails all of them, and a count above the batch size
        // marks all of them sent.
        for (int i = 0; i < toSend.size(); i++) {
            PeerOutboundEvent event = toSend.get(i);
            if (i < processed) {
                peerOutboundEvents.markSent(event.getId(), now);
            } else {
                // The partner answered successfully, so the response's status code is recorded
                // even though this event was not processed.
                markFailed(event, result.getStatusCode(), "NOT_PROCESSED", now);
            }
        }
        log.info("Relayed {} peer event(s) to {}, partner acknowledged {}", toSend.size(), connector, processed);
    }

    /**
     * Fails every given event after a failed delivery attempt. If the next failure is permanent
     * ({@link PeerOutboundEvent#nextFailureIsPermanent()}) the event is marked
     * {@link PeerOutboundEventStatus#FAILED_PERMANENTLY} and never retried; otherwise it is marked
     * {@link PeerOutboundEventStatus#FAILED} and retried on a later run.
     */
    private void failAll(List<PeerOutboundEvent> toSend, int statuscode, String errorCode, UniformPreciseTime now) {
        // Every event in the list is judged separately, so one batch can end up with a mix of
        // FAILED and FAILED_PERMANENTLY rows.
        toSend.forEach(event -> markFailed(event, statuscode, errorCode, now));
    }

    private void markFailed(PeerOutboundEvent event, int statuscode, String errorCode, UniformPreciseTime now) {
        // The decision uses the event's state as loaded at the start of this run, not anything
        // written during it.
        if (event.nextFailureIsPermanent()) {
            peerOutboundEvents.markFailedPermanently(event.getId(), statuscode, errorCode, now);
        } else {
            peerOutboundEvents.markFailed(event.getId(), statuscode, errorCode, now);
        }
    }

    private static boolean supports(CapabilityEvaluator capabilities, PeerOutboundEvent event) {
        // The type is derived from the payload, the same way toDto does, so the type that was
        // filtered is the type that is sent. A switch expression over the enum with no default
        // must cover every constant, so adding a PeerEventType without a case here does not
        // compile.
        return switch (PeerEventType.of(event.getPayload())) {
            // All three delivery-download variants depend on the single download-events
            // capability.
            case DELIVERY_DOWNLOADED, DELIVERY_CONSUMED, DELIVERY_DOWNLOAD_STARTED -> capabilities.downloadEvents();
            case DELIVERY_WITHDRAWN -> capabilities.withdrawalEvents();
            case DELIVERY_PASSWORD_RESET -> capabilities.passwordResetEvents();
            case SENDER_SECUPASS_RESET -> capabilities.senderSecuPassReset();
            case RECIPIENT_NOT_NOTIFIED -> capabilities.recipientNotNotifiedEvents();
        };
    }

    /** Maps a {@link PeerOutboundEvent} to the wire DTO. */
    private static PeerEventDto toDto(PeerOutboundEvent event) {
        return new PeerEventDto(event.getId(), event.getCreated().toEpochMilli(), PeerEventType.of(event.getPayload()), event.getPayload());
    }
}
