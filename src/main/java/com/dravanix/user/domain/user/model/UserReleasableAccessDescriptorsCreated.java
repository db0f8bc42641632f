/*
 * Published when access descriptors that a user may release to partners have been created: the
 * user, its e-mail and public key, and per descriptor the accessible item and its sender.
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.List;
import java.util.UUID;

public record UserReleasableAccessDescriptorsCreated(UUID eventId,
                                                     UniformPreciseTime when,
                                                     UUID userUuid,
                                                     String owningUserEmail,
                                                     String publicKey,
                                                     String publicKeyHash,
                                                     List<AccessDescriptor> accessDescriptors) implements DomainEvent {

    public record AccessDescriptor(UUID accessibleUuid, UUID senderUserUuid) {
    }

    @Override
    public UUID getEventId() {
        return eventId;
    }

    @Override
    public UUID getAggregateId() {
        return userUuid;
    }

    @Override
    public UniformPreciseTime getWhen() {
        return when;
    }
}
