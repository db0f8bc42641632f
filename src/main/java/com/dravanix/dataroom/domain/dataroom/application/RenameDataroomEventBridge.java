/*
 * Turns DataroomRenamed application events into a hot stream of DataroomChanged items that
 * subscribers read through the getter. Each event is enriched with the ids of users who hold
 * assigned access roles in the renamed dataroom and then pushed into a multicast sink. The public
 * Flux built from that sink adds a separate publishing thread, a bounded buffer and retry on
 * error.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomRenamed;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.ChangedDataroomWithAccessWrapper;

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
public class RenameDataroomEventBridge {

    private final AssignedAccessRoles assignedAccessRoles;

    @Getter
    private Flux<DataroomChanged> renameDataroomPublisher;

    /**
     * A multicast sink with a small buffer; passing false for autoCancel keeps it open after the
     * last subscriber leaves, so later subscribers can still attach.
     */
    private final Sinks.Many<DataroomChanged> renameDataroomGraphQlViewSink =
            Sinks.many()
                    .multicast()
                    .onBackpressureBuffer(Queues.SMALL_BUFFER_SIZE, false);

    public RenameDataroomEventBridge(final AssignedAccessRoles assignedAccessRoles) {
        // The buffer holds up to 100 items for slow subscribers and drops the oldest when it is
        // full. Errors are retried up to 10 times with exponential backoff that starts at 100 ms
        // and is capped at 5 s.
        this.renameDataroomPublisher = renameDataroomGraphQlViewSink
                .asFlux()
                .publishOn(Schedulers.boundedElastic())
                .onBackpressureBuffer(100, BufferOverflowStrategy.DROP_OLDEST)
                .retryWhen(Retry.backoff(10, Duration.ofMillis(100))
                        .maxBackoff(Duration.ofSeconds(5))
                        .doBeforeRetry(signal -> log.warn(
                                "Retrying dataroom renamed stream after error (attempt {})",
                                signal.totalRetries() + 1,
                                signal.failure())))
                .doOnError(e -> log.error("Error while publishing dataroom renamed event", e));
        this.assignedAccessRoles = assignedAccessRoles;
    }

    @Async
    @EventListener
    public void emitRenameDataroomChange(DataroomRenamed dataroomRenamedEvent) {
        final ChangedDataroomWithAccessWrapper wrapper = ChangedDataroomWithAccessWrapper.from(
                dataroomRenamedEvent,
                assignedAccessRoles.findAllForDataroom(DataroomId.from(dataroomRenamedEvent.getDataroomId()))
                        .stream()
                        .map(dataroom -> dataroom.getToSecutransferUser().getId())
                        .toList()
        );
        emitDroppingOnFailure(new DataroomChanged(wrapper, DataroomChangedType.RENAMED));
    }

    /**
     * Loops only on FAIL_NON_SERIALIZED, the result when another thread is emitting at the same
     * moment; any other failure, such as a full buffer, drops the event with a warning instead of
     * retrying.
     */
    private void emitDroppingOnFailure(DataroomChanged dataroomChanged) {
        Sinks.EmitResult result;
        do {
            result = renameDataroomGraphQlViewSink.tryEmitNext(dataroomChanged);
        } while (result == Sinks.EmitResult.FAIL_NON_SERIALIZED);
        if (result.isFailure()) {
            log.warn("Dropping dataroom renamed event, emit failed with {}", result);
        }
    }
}
