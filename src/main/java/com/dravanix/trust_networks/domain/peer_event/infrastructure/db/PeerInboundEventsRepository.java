/*
 * Stores and reads received peer events for the domain port. New events are inserted with plain
 * JDBC as one batch that silently skips ids already present, while reads, status changes and
 * cleanup go through the JPA repository. Payloads are kept as JSON text and rebuilt on read from
 * the stored event type, so the type and payload columns of a row must belong together.
 */
package com.dravanix.trust_networks.domain.peer_event.infrastructure.db;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.peer_event.infrastructure.PeerEventPayloadJson;
import com.dravanix.trust_networks.domain.peer_event.model.NewPeerInboundEvent;
import com.dravanix.trust_networks.domain.peer_event.model.PeerInboundEvent;
import com.dravanix.trust_networks.domain.peer_event.model.PeerInboundEventStatus;
import com.dravanix.trust_networks.domain.peer_event.model.PeerInboundEvents;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

import static com.dravanix.trust_networks.domain.peer_event.model.PeerInboundEventStatus.FAILED;
import static com.dravanix.trust_networks.domain.peer_event.model.PeerInboundEventStatus.FAILED_PERMANENTLY;
import static com.dravanix.trust_networks.domain.peer_event.model.PeerInboundEventStatus.PENDING;
import static com.dravanix.trust_networks.domain.peer_event.model.PeerInboundEventStatus.PROCESSED;

@Repository
@RequiredArgsConstructor
public class PeerInboundEventsRepository implements PeerInboundEvents {

    /**
     * PENDING and FAILED rows are picked up again by findPendingOrFailed, while PROCESSED and
     * FAILED_PERMANENTLY rows are only eligible for deletion.
     */
    private static final List<PeerInboundEventStatus> PROCESSABLE_STATUSES =
            List.of(PENDING, FAILED);
    private static final List<PeerInboundEventStatus> TERMINAL_STATUSES =
            List.of(PROCESSED, FAILED_PERMANENTLY);

    /**
     * INSERT IGNORE means a duplicate UUID hitting the unique key is skipped instead of failing
     * the batch, so an event sent twice is stored once. New rows start with a zero failure count
     * and no processed time.
     */
    private static final String INSERT_IGNORE_SQL =
            "INSERT IGNORE INTO TRUSTNETWORKS_PEER_INBOUND_EVENT "
                    + "(UUID, EVENT_TYPE, PARTNER_URL, PAYLOAD, STATUS, CREATED, FAILURE_COUNT) "
                    + "VALUES (?, ?, ?, ?, ?, ?, 0)";

    private final PeerInboundEventEntityRepository entityRepository;
    private final JdbcTemplate jdbcTemplate;

    @Override
    @Transactional
    public void addAll(List<NewPeerInboundEvent> events, UniformPreciseTime when) {
        // All rows from one call share the same created time, so their relative order on read
        // comes from the generated id.
        long created = when.toEpochMilli();
        String pendingStatus = PENDING.name();
        jdbcTemplate.batchUpdate(INSERT_IGNORE_SQL, events, events.size(), (statement, event) -> {
            statement.setBytes(1, uuidToBytes(event.eventId()));
            statement.setString(2, event.eventType().name());
            statement.setString(3, event.partnerUrl());
            statement.setString(4, PeerEventPayloadJson.toJson(event.payload()));
            statement.setString(5, pendingStatus);
            statement.setLong(6, created);
        });
    }

    @Override
    public List<PeerInboundEvent> findPendingOrFailed(int limit) {
        // The limit becomes the page size of page zero, and PageRequest rejects a limit below one
        // with IllegalArgumentException.
        return entityRepository
                .findByStatusInOrderByCreatedAscIdAsc(PROCESSABLE_STATUSES, PageRequest.of(0, limit)).stream()
                .map(this::toDomain).toList();
    }

    @Override
    @Transactional
    public void markProcessed(UUID eventId, UniformPreciseTime when) {
        entityRepository.updateStatus(eventId, PROCESSED, when.toEpochMilli());
    }

    @Override
    @Transactional
    public void markFailed(UUID eventId, int failureCount, UniformPreciseTime when) {
        // The failure count is stored as given, not incremented here, so the caller must supply
        // the new total. The processed column records the time of this failed attempt.
        entityRepository.updateStatusWithFailureCount(eventId, FAILED, when.toEpochMilli(), failureCount);
    }

    @Override
    @Transactional
    public void markFailedPermanently(UUID eventId, UniformPreciseTime when) {
        entityRepository.updateStatus(eventId, FAILED_PERMANENTLY, when.toEpochMilli());
    }

    @Override
    @Transactional
    public int deleteTerminalBefore(UniformPreciseTime threshold) {
        // The threshold is converted to epoch millis so that it compares against the processed
        // column.
        return entityRepository.deleteByStatusInAndProcessedBefore(TERMINAL_STATUSES, threshold.toEpochMilli());
    }

    /**
     * Uses big-endian layout, the ByteBuffer default. For example, UUID
     * 00112233-4455-6677-8899-aabbccddeeff becomes the bytes 00 11 22 through ee ff in that order.
     */
    private static byte[] uuidToBytes(UUID uuid) {
        var buffer = ByteBuffer.wrap(new byte[16]);
        buffer.putLong(uuid.getMostSignificantBits());
        buffer.putLong(uuid.getLeastSignificantBits());
        return buffer.array();
    }

    /**
     * Parses the payload text with the row's own event type and turns created millis back into a
     * UniformPreciseTime. Stored JSON that does not fit that type makes the read throw.
     */
    private PeerInboundEvent toDomain(PeerInboundEventDatabaseEntity entity) {
        return new PeerInboundEvent(entity.getUuid(), entity.getEventType(),
                PeerEventPayloadJson.fromJson(entity.getEventType(), entity.getPayload()),
                entity.getPartnerUrl(), entity.getStatus(), entity.getFailureCount(),
                UniformPreciseTime.from(entity.getCreated()));
    }

}
