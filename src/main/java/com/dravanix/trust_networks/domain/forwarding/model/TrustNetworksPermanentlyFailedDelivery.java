/*
 * The terminal state of a delivery whose failures reached the retry limit. It holds the same data
 * as an outstanding failed delivery: the last failure time, failure count, and the status and
 * error codes of the failure. It offers no sent or failed transitions and no retry timing, so
 * nothing in these types moves it on to another state. Instances come only from the static from
 * factory.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Value;

@Value @AllArgsConstructor(access = AccessLevel.PRIVATE)
public class TrustNetworksPermanentlyFailedDelivery
        implements TrustNetworksFailedDelivery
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

    /**
     * The failure count, which reached MAX_RETRIES when this state was entered through
     * TrustNetworksOutstandingFailedDelivery.failed. The from factory checks no range, so it holds
     * whatever value is passed in.
     */
    int failureCount;

    int failureStatusCode;
    String failureErrorCode;

    public static TrustNetworksPermanentlyFailedDelivery from(final UUID id, final UUID deliveryShareId,
                                                              final String recipientEmail, final UniformPreciseTime created,
                                                              final UniformPreciseTime lastFailure, final int failureCount,
                                                              final int failureStatusCode, final String failureErrorCode)
    {
        return new TrustNetworksPermanentlyFailedDelivery(
                id, deliveryShareId, recipientEmail, created, lastFailure, failureCount,
                failureStatusCode, failureErrorCode
        );
    }
}
