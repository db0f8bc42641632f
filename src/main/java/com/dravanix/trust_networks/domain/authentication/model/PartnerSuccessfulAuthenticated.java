/*
 * Immutable event recording that a partner connection authenticated, with the capture time and the
 * connection id.
 */
package com.dravanix.trust_networks.domain.authentication.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Data
public final class PartnerSuccessfulAuthenticated implements AuthenticationEvent {

    /**
     * Because this field is initialised here, Lombok leaves it out of the constructor, so every
     * instance gets a fresh random id.
     */
    private final @NonNull UUID eventId = UUID.randomUUID();
    private final @NonNull UniformPreciseTime when;
    private final @NonNull UUID connectionId;

    /**
     * This is the only way to create the event, since the constructor is private and rejects null
     * arguments.
     */
    public static PartnerSuccessfulAuthenticated now(UUID connectionId) {
        return new PartnerSuccessfulAuthenticated(UniformPreciseTime.now(), connectionId);
    }
}
