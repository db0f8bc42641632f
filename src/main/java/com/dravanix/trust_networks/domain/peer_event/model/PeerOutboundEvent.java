/*
 * Represents a queued outbound partner event. It decides from its own failure count and last
 * update time whether it may be sent now, and whether one more failure ends its retries.
 * isReadyToSend gates a send attempt, and nextFailureIsPermanent tells which failure status the
 * next failure should get.
 */
package com.dravanix.trust_networks.domain.peer_event.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.peer_event.PeerEventPayload;

import java.time.Duration;
import java.util.UUID;

import lombok.Value;

/**
 * An outbound partner event queued for delivery. The retry schedule is computed
 * purely from stored fields ({@link #isReadyToSend(UniformPreciseTime)}).
 */
@Value
public class PeerOutboundEvent {

    /** Once this many attempts have failed, the failure is permanent. */
    public static final int MAX_RETRIES = 5;

    /** Base delay before the first retry; doubled for each subsequent attempt (exponential backoff). */
    public static final Duration INITIAL_RETRY_DURATION = Duration.ofMinutes(5);

    UUID id;
    /** The system user this event is delivered for. */
    UUID systemUserUuid;
    PeerEventPayload payload;
    PeerOutboundEventStatus status;
    /** Number of failed send attempts so far (0 for a never-attempted event). */
    int failureCount;
    UniformPreciseTime created;
    /** With {@code failureCount > 0} this is the reference time for the exponential backoff. */
    UniformPreciseTime lastUpdated;

    /** True when {@code now} is late enough after the last update to retry (or the event has never failed). */
    public boolean isReadyToSend(UniformPreciseTime now) {
        // An event that has never failed skips the backoff check, so lastUpdated is not read for
        // it.
        if (failureCount == 0) {
            return true;
        }
        // The comparison is strict, so at exactly lastUpdated plus the delay the event is not yet
        // ready. For example, a failureCount of 3 gives 20 minutes, so an event updated at 10:00
        // is ready only after 10:20.
        return now.getTime().isAfter(lastUpdated.getTime().plus(retryDuration()));
    }

    /** True when the next failure exhausts the retries and should be marked FAILED_PERMANENTLY. */
    public boolean nextFailureIsPermanent() {
        // With a failureCount of 4 this is 5 >= 5, so the fifth failure is permanent.
        return failureCount + 1 >= MAX_RETRIES;
    }

    /** {@link #INITIAL_RETRY_DURATION} doubled {@code (failureCount - 1)} times, so backoff grows exponentially. */
    private Duration retryDuration() {
        Duration duration = INITIAL_RETRY_DURATION;
        // A failureCount of 1 keeps 5 minutes, 2 gives 10, 3 gives 20 and 4 gives 40.
        for (int i = 1; i < failureCount; i++) {
            duration = duration.multipliedBy(2);
        }
        return duration;
    }
}
