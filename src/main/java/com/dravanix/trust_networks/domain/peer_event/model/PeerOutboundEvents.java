package com.dravanix.trust_networks.domain.peer_event.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.peer_event.PeerEventPayload;

import java.util.List;
import java.util.UUID;

/**
 * Gateway for queueing and delivering outbound partner events.
 */
public interface PeerOutboundEvents {
    /** Queue a single partner event for {@code systemUserUuid}, created at {@code now}. */
    void add(UUID systemUserUuid, UniformPreciseTime now, PeerEventPayload payload);

    /** The system users that have at least one event in one of the given {@code statuses}. */
    List<UUID> findSystemUserUuidsWithStatusIn(List<PeerOutboundEventStatus> statuses);

    /** Up to {@code limit} of the oldest events in one of the given {@code statuses} for {@code systemUserUuid}. */
    List<PeerOutboundEvent> findOldestForSystemUser(UUID systemUserUuid, List<PeerOutboundEventStatus> statuses, int limit);

    /** Mark an event as successfully delivered. */
    void markSent(UUID id, UniformPreciseTime now);

    /** Mark an event as a transient failure, recording the attempt count and the status message. */
    void markFailed(UUID id, int failureCount, String statusMessage, UniformPreciseTime now);

    /** Mark an event as permanently failed, recording the attempt count and the status message. */
    void markFailedPermanently(UUID id, int failureCount, String statusMessage, UniformPreciseTime now);

    /** Mark an event as intentionally skipped. */
    void markSkipped(UUID id, UniformPreciseTime now);

    /** Delete events whose status is in {@code statuses} from before {@code cutoff}; returns the number removed. */
    int deleteWithStatusBefore(List<PeerOutboundEventStatus> statuses, UniformPreciseTime cutoff);
}
