/*
 * An outstanding delivery that has failed at least once and is waiting for a retry. It keeps the
 * time of the last failure and the failure count, and from these it derives a retry time that
 * doubles with each failure. Both sent and failed build events and leave this value unchanged. The
 * MAX_RETRIES check in failed chooses whether the next failure is reported as retryable or
 * permanent.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingError;

import java.time.Duration;
import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Value;

@Value @AllArgsConstructor(access = AccessLevel.PRIVATE)
public class TrustNetworksOutstandingFailedDelivery
        implements TrustNetworksOutstandingDelivery, TrustNetworksFailedDelivery
{
    @Getter(onMethod_ = @Override)
    UUID id;

    @Getter(onMethod_ = @Override)
    UUID deliveryShareId;

    @Getter(onMethod_ = @Override)
    String recipientEmail;

    @Getter(onMethod_ = @Override)
    UniformPreciseTime created;

    UniformPreciseTime lastFailure;

    int failureCount;

    /**
     * The failure count at which failed stops returning retryable events: a delivery holding 4
     * failures whose next attempt fails gets a permanently failed event with count 5.
     */
    public static final int MAX_RETRIES = 5;
    /**
     * The wait after the first failure; each further failure doubles it.
     */
    public static final Duration INITIAL_RETRY_DURATION = Duration.ofMinutes(5);

    int failureStatusCode;
    String failureErrorCode;

    public static TrustNetworksOutstandingFailedDelivery from(final UUID id, final UUID deliveryShareId,
                                                           final String recipientEmail, final UniformPreciseTime created,
                                                           final UniformPreciseTime lastFailure, final int failureCount,
                                                           final int failureStatusCode, final String failureErrorCode)
    {
        return new TrustNetworksOutstandingFailedDelivery(
                id, deliveryShareId, recipientEmail, created, lastFailure, failureCount,
                failureStatusCode, failureErrorCode
        );
    }

    /**
     * The check is strictly after, so a retry is not ready at exactly the earliest retry time. The
     * Optional is always present here, so the orElse(false) branch is never taken.
     */
    public boolean isRetryReady(final UniformPreciseTime now)
    {
        return getEarliestRetryTime()
                .map(retryTime -> now.getTime().isAfter(retryTime.getTime()))
                .orElse(false);
    }

    @Override
    public TrustNetworksDeliverySentEvent sent(final UUID deliveryUuid)
    {
        return TrustNetworksDeliverySentEvent.now(id, deliveryUuid);
    }

    @Override
    public TrustNetworksDeliveryFailedEvent failed(final ForwardingError forwardingError)
    {
        // If this failure reaches the retry limit, fire a permanently failed event instead of
        // the regular failure event
        if(failureCount + 1 >= MAX_RETRIES) {
            // For example, with failureCount 4, 4 + 1 >= 5 gives a permanently failed event
            // carrying count 5, while with failureCount 3 the delivery stays retryable with count
            // 4.
            return TrustNetworksDeliveryPermanentlyFailedEvent.now(id, failureCount + 1, forwardingError);
        }
        return TrustNetworksOutstandingDeliveryFailedEvent.now(id, failureCount + 1, forwardingError);
    }

    /**
     * The earliest retry time is lastFailure plus the backoff, for example a last failure at 10:00
     * with failureCount 3 gives 10:20.
     */
    public Optional<UniformPreciseTime> getEarliestRetryTime()
    {
        final Duration retryDuration = getRetryDuration();
        return Optional.of(UniformPreciseTime.from(lastFailure.getTime().plus(retryDuration)));
    }

    private Duration getRetryDuration()
    {
        Duration duration = INITIAL_RETRY_DURATION;
        // The loop starts at 1, so counts of 1 give 5 minutes, 2 give 10, 3 give 20 and 4 give 40.
        // A count of 0 or less also yields 5 minutes because the loop never runs.
        for (int i = 1; i < failureCount; i++) {
            duration = duration.multipliedBy(2);
        }
        return duration;
    }
}
