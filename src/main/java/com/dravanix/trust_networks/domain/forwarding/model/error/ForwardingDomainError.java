/*
 * Immutable forwarding error that holds a reason code and an optional nested cause, so errors can
 * be chained from an outer reason down to the failure that triggered it.
 */
package com.dravanix.trust_networks.domain.forwarding.model.error;

import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import org.jspecify.annotations.Nullable;

@EqualsAndHashCode
@ToString
@Getter
public final class ForwardingDomainError implements ForwardingError {

    private final @NonNull ForwardingErrorCode reason;
    private final @Nullable ForwardingError cause;

    /**
     * Builds a root error with no cause, so getCause then yields an empty Optional.
     */
    public static ForwardingDomainError from(ForwardingErrorCode reason) {
        return new ForwardingDomainError(reason, null);
    }

    public static ForwardingDomainError from(ForwardingErrorCode reason, ForwardingError cause) {
        return new ForwardingDomainError(reason, cause);
    }

    private ForwardingDomainError(final @NonNull ForwardingErrorCode reason, final @Nullable ForwardingError cause) {
        this.reason = reason;
        this.cause = cause;
    }

    /**
     * Defining getCause here replaces the Lombok getter, so callers get an Optional instead of the
     * nullable field.
     */
    @Override
    public Optional<ForwardingError> getCause() {
        return Optional.ofNullable(cause);
    }


}
