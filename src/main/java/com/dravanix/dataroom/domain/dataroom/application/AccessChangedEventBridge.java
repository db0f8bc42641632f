/*
 * Bridges Spring application events into one hot reactive stream of per-user GRANTED or REVOKED
 * access changes. Role assign and revoke events map to one change each. Dataroom soft-delete and
 * restore events fan out to one change for every user holding a role in that dataroom. All of them
 * are pushed into a shared multicast sink. Subscribers read the sink through the filtered `Flux`
 * exposed by the getter.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleAssigned;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleEvent;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleRevoked;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomRestored;
import com.dravanix.dataroom.domain.dataroom.model.DataroomSoftDeleted;

import io.vavr.API;

import java.time.Duration;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;

import reactor.core.publisher.BufferOverflowStrategy;
import reactor.core.publisher.Flux;
import reactor.core.publisher.Sinks;
import reactor.core.scheduler.Schedulers;
import reactor.util.concurrent.Queues;
import reactor.util.retry.Retry;

@Log4j2
public class AccessChangedEventBridge {

    /**
     * Multicast sink shared by all subscribers; it holds up to Queues.SMALL_BUFFER_SIZE
     * undelivered items, and `false` keeps it open after the last subscriber cancels.
     */
    private final Sinks.Many<AccessToDataroomChanged> sink = Sinks.many()
            .multicast()
            .onBackpressureBuffer(Queues.SMALL_BUFFER_SIZE, false);

    private final AssignedAccessRoles assignedAccessRoles;

    public AccessChangedEventBridge(final AssignedAccessRoles assignedAccessRoles) {
        this.assignedAccessRoles = assignedAccessRoles;
    }

    /**
     * This initializer reads `sink`, so it must stay below the sink declaration. Each subscriber
     * gets its own chain: delivery runs on boundedElastic with a 100-item buffer that drops the
     * oldest items. Errors are retried up to 10 times with backoff starting at 100 ms and capped
     * at 5 s, and are logged only once retries run out.
     */
    @Getter
    private Flux<AccessToDataroomChanged> accessToDataroomChangedPublisher = sink.asFlux()
            .publishOn(Schedulers.boundedElastic())
            .onBackpressureBuffer(100, BufferOverflowStrategy.DROP_OLDEST)
            .retryWhen(Retry.backoff(10, Duration.ofMillis(100))
                            .maxBackoff(Duration.ofSeconds(5))
                            .doBeforeRetry(signal -> log.warn("Retrying access changed stream after error (attempt {})", signal.totalRetries() + 1, signal.failure())))
            .doOnError(e -> log.error("Error while publishing access changed event", e));

    private AccessToDataroomChanged buildAccessToDataroomGranted(AccessRoleAssigned accessRoleAssigned) {
        return AccessToDataroomChanged.from(accessRoleAssigned.getInDataroomId(), accessRoleAssigned.getToSecutransferUserId(), AccessToDataroomChangedType.GRANTED);
    }

    private AccessToDataroomChanged buildAccessToDataroomRevoked(AssignedAccessRoleRevoked assignedAccessRoleRevoked) {
        return AccessToDataroomChanged.from(assignedAccessRoleRevoked.getInDataroomId(), assignedAccessRoleRevoked.getFromSecutransferUserId(), AccessToDataroomChangedType.REVOKED);
    }

    @EventListener
    @Async
    public void emitAccessToDataroomHasChanged(AssignedAccessRoleEvent assignedAccessRoleEvent) {
        // Any other subtype matches no case, gives an empty Option, and emits nothing.
        API.Match(assignedAccessRoleEvent).option(
                Case($(instanceOf(AccessRoleAssigned.class)), this::buildAccessToDataroomGranted),
                Case($(instanceOf(AssignedAccessRoleRevoked.class)), this::buildAccessToDataroomRevoked))
                .peek(this::emitDroppingOnFailure);
    }

    @EventListener
    @Async
    public void emitAccessToDataroomHasChanged(DataroomSoftDeleted dataroomSoftDeleted) {
        // Each assigned role yields one REVOKED event, so a user holding two roles in the dataroom
        // gets two events; toList() collects every user id before any emit.
        assignedAccessRoles.findAllForDataroom(DataroomId.from(dataroomSoftDeleted.getDataroomId()))
                .stream()
                .map(dataroom -> dataroom.getToSecutransferUser().getId())
                .toList()
                .forEach(uuid -> emitDroppingOnFailure(AccessToDataroomChanged.from(dataroomSoftDeleted.getDataroomId(), uuid, AccessToDataroomChangedType.REVOKED)));
    }

    @EventListener
    @Async
    public void emitAccessToDataroomHasChanged(DataroomRestored dataroomRestored) {
        // Mirrors the soft-delete handler but emits GRANTED for every current role holder of the
        // restored dataroom.
        assignedAccessRoles.findAllForDataroom(dataroomRestored.dataroomId())
                .stream()
                .map(dataroom -> dataroom.getToSecutransferUser().getId())
                .toList()
                .forEach(uuid -> emitDroppingOnFailure(AccessToDataroomChanged.from(dataroomRestored.getDataroomId(), uuid, AccessToDataroomChangedType.GRANTED)));
    }

    private void emitDroppingOnFailure(AccessToDataroomChanged accessToDataroomChanged) {
        Sinks.EmitResult result;
        // FAIL_NON_SERIALIZED means another thread is emitting at the same moment, so the loop
        // spins until this thread's emit gets through; every other outcome ends the loop.
        do {
            result = sink.tryEmitNext(accessToDataroomChanged);
        } while (result == Sinks.EmitResult.FAIL_NON_SERIALIZED);

        // Other failures, such as overflow of a full buffer, are logged and the event is lost; no
        // exception reaches the event publisher.
        if (result.isFailure()) {
            log.warn("Dropping access changed event, emit failed with {}", result);
        }
    }

}
