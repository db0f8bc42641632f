/*
 * Turns committed file and folder domain events into DataroomContentChanged records and pushes
 * them into one sink that both listeners share. Each listener asks its builder for an optional
 * list of changes, then emits every element through emitEvents. Exceptions from building or
 * emitting are caught and logged, so they never reach the event publisher, and a lost change shows
 * up only in the logs. The sink and the derived flux are created once in the constructor and
 * shared by all listeners and subscribers.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.application;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.file.model.FileEvent;
import com.dravanix.dataroom.domain.folder.model.FolderEvent;

import io.vavr.control.Option;

import java.time.Duration;
import java.util.List;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

import reactor.core.publisher.BufferOverflowStrategy;
import reactor.core.publisher.Flux;
import reactor.core.publisher.Sinks;
import reactor.core.scheduler.Schedulers;
import reactor.util.concurrent.Queues;
import reactor.util.retry.Retry;

/**
 * Builds {@link DataroomContentChanged} events from domain {@link FileEvent}s and {@link FolderEvent}s and
 * exposes them on a multicast flux, so GraphQL subscriptions can derive per-user streams from it.
 *
 * <p>Listens to the events with {@link TransactionalEventListener} after commit and asynchronously. The file
 * and folder listeners push into the same shared sink, which backs {@link #getDataroomContentChangedPublisher()}.
 */
@Log4j2
public class DataroomContentChangedEventBridge {

    /**
     * Written by both listeners; concurrent tryEmitNext calls can fail, which
     * emitDroppingOnFailure handles by retrying on FAIL_NON_SERIALIZED.
     */
    private final Sinks.Many<DataroomContentChanged> sink;
    private final BuildFileChange buildFileChange;
    private final BuildFolderChange buildFolderChange;
    /**
     * Assigned once in the constructor; each subscriber gets its own run of the operator chain on
     * top of the shared sink, so buffering, dropping and retries apply per subscriber.
     */
    @Getter
    private Flux<DataroomContentChanged> dataroomContentChangedPublisher;

    public DataroomContentChangedEventBridge(BuildFileChange buildFileItem, BuildFolderChange buildFolderChange) {
        this.buildFileChange = buildFileItem;
        this.buildFolderChange = buildFolderChange;
        // Buffers up to Queues.SMALL_BUFFER_SIZE items; with autoCancel false the sink stays open
        // after the last subscriber cancels, so later subscribers can still attach.
        this.sink = Sinks.many().multicast().onBackpressureBuffer(Queues.SMALL_BUFFER_SIZE, false);
        // Delivery runs on boundedElastic, and a subscriber lagging by more than 100 events loses
        // the oldest ones. On error it resubscribes up to 10 times with exponential backoff from
        // 100 ms, capped at 5 s (about 100, 200, 400 ms plus jitter). totalRetries is zero-based,
        // hence the +1, so the first retry logs attempt 1. doOnError sees the error only after the
        // retries are exhausted.
        this.dataroomContentChangedPublisher = sink.asFlux()
                .publishOn(Schedulers.boundedElastic())
                .onBackpressureBuffer(100, BufferOverflowStrategy.DROP_OLDEST)
                .retryWhen(Retry.backoff(10, Duration.ofMillis(100))
                        .maxBackoff(Duration.ofSeconds(5))
                        .doBeforeRetry(signal -> log.warn("Retrying dataroom content changed stream after error (attempt {})", signal.totalRetries() + 1, signal.failure())))
                .doOnError(e -> log.error("Error while publishing dataroom content changed event", e));
    }

    /**
     * Runs after the surrounding transaction commits, so changes from a rolled-back transaction
     * are not published; fallbackExecution makes it also run when the event is published with no
     * transaction active.
     */
    @DataroomAsync
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT, fallbackExecution = true)
    public void emitDataroomContentChangedWithFile(FileEvent fileEvent) {
        // Stays none if the builder throws, which skips emitting entirely.
        Option<List<DataroomContentChanged>> toBeEmitted = Option.none();

        try {
            toBeEmitted = buildFileChange.buildDataroomContentChanged(fileEvent);
        } catch (Exception e) {
            log.warn("Error occured during building DataroomContentChanged object for Event %s for File %s!".formatted(fileEvent.getClass().getName(), fileEvent.getFileId()), e);
        }

        // A present but empty list passes this check and emits nothing.
        if (!toBeEmitted.isEmpty()) {
            try {
                emitEvents(toBeEmitted.get());
            } catch (Exception e) {
                log.warn("Error occured during publishing FileEvent %s for File %s to GraphQl subscription!".formatted(fileEvent.getClass().getName(), fileEvent.getFileId()), e);
            }
        }
    }

    /**
     * Same flow as the file listener, using the folder builder and the folder id in log messages.
     */
    @DataroomAsync
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT, fallbackExecution = true)
    public void emitDataroomContentChangedWithFolder(FolderEvent folderEvent) {
        Option<List<DataroomContentChanged>> toBeEmitted = Option.none();

        try {
            toBeEmitted = buildFolderChange.buildDataroomContentChanged(folderEvent);
        } catch (Exception e) {
            log.warn("Error occured during building DataroomContentChanged object for Event %s for Folder %s!".formatted(folderEvent.getClass().getName(), folderEvent.getFolderId()), e);
        }

        if (!toBeEmitted.isEmpty()) {
            try {
                emitEvents(toBeEmitted.get());
            } catch (Exception e) {
                log.warn("Error occured during publishing FolderEvent %s for Folder %s to GraphQl subscription!".formatted(folderEvent.getClass().getName(), folderEvent.getFolderId()), e);
            }
        }
    }

    /**
     * Emits in list order; a dropped element does not stop the remaining ones.
     */
    private void emitEvents(List<DataroomContentChanged> possibleContentChanged) {
        for (DataroomContentChanged dataroomContentChanged : possibleContentChanged) {
            emitDroppingOnFailure(dataroomContentChanged);
        }
    }

    private void emitDroppingOnFailure(DataroomContentChanged dataroomContentChanged) {
        Sinks.EmitResult result;
        // retry while another thread is emitting concurrently
        do {
            result = sink.tryEmitNext(dataroomContentChanged);
        } while (result == Sinks.EmitResult.FAIL_NON_SERIALIZED);

        // Any failure other than FAIL_NON_SERIALIZED ends here without a retry, so the event is
        // dropped. Zero subscribers is logged at debug level, and other failures, such as
        // overflow, at warn.
        if (result == Sinks.EmitResult.FAIL_ZERO_SUBSCRIBER) {
            log.debug("Dropping dataroom content changed event, no subscriber connected ({})", result);
        } else if (result.isFailure()) {
            log.warn("Dropping dataroom content changed event, emit failed with {}", result);
        }
    }
}
