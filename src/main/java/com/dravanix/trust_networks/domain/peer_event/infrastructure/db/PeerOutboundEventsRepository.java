/*
 * Implements the PeerOutboundEvents domain port on top of the Spring Data repository. add stores a
 * new event as PENDING. The find methods list users with events in given statuses and read each
 * user's oldest ones. The mark methods move an event, by uuid, to SENT, FAILED, FAILED_PERMANENTLY
 * or SKIPPED. Times cross in as UniformPreciseTime and are stored as epoch milliseconds.
 */
package com.dravanix.trust_networks.domain.peer_event.infrastructure.db;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.peer_event.infrastructure.PeerEventPayloadJson;
import com.dravanix.trust_networks.domain.peer_event.model.PeerEventType;
import com.dravanix.trust_networks.domain.peer_event.model.PeerOutboundEvent;
import com.dravanix.trust_networks.domain.peer_event.model.PeerOutboundEventStatus;
import com.dravanix.trust_networks.domain.peer_event.model.PeerOutboundEvents;
import com.dravanix.trust_networks.peer_event.PeerEventPayload;

import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Limit;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class PeerOutboundEventsRepository implements PeerOutboundEvents {

    private final PeerOutboundEventEntityRepository entityRepository;

    @Override
    public void add(UUID systemUserUuid, UniformPreciseTime when, PeerEventPayload payload) {
        // A new random uuid identifies the event for every later update. created and lastUpdated
        // start equal (a when of 5000 ms gives both 5000), while sent stays null and failureCount
        // stays 0.
        var entity = new PeerOutboundEventDatabaseEntity();

        entity.setUuid(UUID.randomUUID());
        entity.setEventType(PeerEventType.of(payload));
        entity.setSystemUserUuid(systemUserUuid);
        entity.setPayload(PeerEventPayloadJson.toJson(payload));
        entity.setStatus(PeerOutboundEventStatus.PENDING);
        entity.setCreated(when.toEpochMilli());
        entity.setLastUpdated(when.toEpochMilli());

        entityRepository.save(entity);
    }

    @Override
    public List<UUID> findSystemUserUuidsWithStatusIn(List<PeerOutboundEventStatus> statuses) {
        return entityRepository.findDistinctSystemUserUuidsByStatusIn(statuses);
    }

    @Override
    public List<PeerOutboundEvent> findOldestForSystemUser(UUID systemUserUuid, List<PeerOutboundEventStatus> statuses,
                                                           int limit) {
        return entityRepository.findBySystemUserUuidAndStatusInOrderByCreatedAsc(systemUserUuid, statuses, Limit.of(limit))
                .stream()
                .map(PeerOutboundEventsRepository::toDomain)
                .toList();
    }

    @Override
    public void markSent(UUID uuid, UniformPreciseTime when) {
        entityRepository.markSent(uuid, PeerOutboundEventStatus.SENT, when.toEpochMilli());
    }

    @Override
    public void markFailed(UUID uuid, int failureStatusCode, String failureErrorCode, UniformPreciseTime when) {
        // FAILED and FAILED_PERMANENTLY both go through recordFailure, so each one also raises
        // failureCount by one and overwrites the stored codes.
        entityRepository.recordFailure(uuid, PeerOutboundEventStatus.FAILED, failureStatusCode, failureErrorCode, when.toEpochMilli());
    }

    @Override
    public void markFailedPermanently(UUID uuid, int failureStatusCode, String failureErrorCode, UniformPreciseTime when) {
        entityRepository.recordFailure(uuid, PeerOutboundEventStatus.FAILED_PERMANENTLY, failureStatusCode, failureErrorCode, when.toEpochMilli());
    }

    @Override
    public void markSkipped(UUID uuid, UniformPreciseTime when) {
        // Only status and lastUpdated change, and sent and the failure fields keep their values.
        entityRepository.updateStatus(uuid, PeerOutboundEventStatus.SKIPPED, when.toEpochMilli());
    }

    @Override
    public int deleteWithStatusBefore(List<PeerOutboundEventStatus> statuses, UniformPreciseTime threshold) {
        // The cut-off uses lastUpdated rather than created, so an event touched after the
        // threshold survives however old it is.
        return entityRepository.deleteByStatusInAndLastUpdatedBefore(statuses, threshold.toEpochMilli());
    }

    /**
     * sent, failureStatusCode and failureErrorCode do not reach PeerOutboundEvent. Only the fields
     * passed below do.
     */
    private static PeerOutboundEvent toDomain(PeerOutboundEventDatabaseEntity e) {
        return new PeerOutboundEvent(
                e.getUuid(),
                e.getSystemUserUuid(),
                PeerEventPayloadJson.fromJson(e.getEventType(), e.getPayload()),
                e.getStatus(),
                e.getFailureCount(),
                UniformPreciseTime.from(e.getCreated()),
                UniformPreciseTime.from(e.getLastUpdated()));
    }
}
