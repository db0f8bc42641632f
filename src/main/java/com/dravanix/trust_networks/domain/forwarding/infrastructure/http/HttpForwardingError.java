/*
 * Pairs a forwarding failure code with the HTTP status behind it, and lets callers get that status
 * back from any ForwardingError. The static getStatusCode checks the error itself, then its
 * immediate cause, and otherwise returns 0. Instances of this class always report no cause, so a
 * status is found only directly on the error or one level below it.
 */
package com.dravanix.trust_networks.domain.forwarding.infrastructure.http;

import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingError;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingErrorCode;

import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Wraps an HTTP error as a {@link ForwardingError}.
 */
@EqualsAndHashCode
@RequiredArgsConstructor
@ToString
public final class HttpForwardingError implements ForwardingError {

    private final ForwardingErrorCode reason;
    @Getter
    private final int statusCode;

    /**
     * Extracts the HTTP status code from a ForwardingError, handling both
     * direct HttpForwardingError instances and wrapped causes.
     *
     * @param error     the forwarding error (may wrap an HttpForwardingError as cause)
     * @return          the HTTP status code, or 0 if not available
     */
    public static int getStatusCode(ForwardingError error) {
        if (error instanceof HttpForwardingError httpError) {
            return httpError.getStatusCode();
        }
        // Extract HTTP status from cause chain
        if (error.getCause().isPresent() && error.getCause().get() instanceof HttpForwardingError httpCause) {
            // Only the first cause is inspected, so an HttpForwardingError nested two levels deep
            // yields 0.
            return httpCause.getStatusCode();
        }
        // Do not infer HTTP status from error code - return 0 if unknown
        return 0;
    }

    public static HttpForwardingError from(ForwardingErrorCode reason, int statusCode) {
        return new HttpForwardingError(reason, statusCode);
    }

    @Override
    public ForwardingErrorCode getReason() {
        return reason;
    }

    @Override
    public Optional<ForwardingError> getCause() {
        // Always empty, so an HttpForwardingError is always the end of a cause chain.
        return Optional.empty();
    }
}
