/*
 * Published when the user administration has saved a new, registered user.
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecuTransferUserRegisteredDueToSavedByAdmin implements DomainEvent {

    @NonNull UUID eventId;
    @NonNull UniformPreciseTime when;
    /**
     * The getter Lombok would generate is switched off, leaving secutransferUserId() as the
     * accessor.
     */
    @Getter(AccessLevel.NONE)
    @NonNull SecutransferUserId secutransferUserId;
    @NonNull SecutransferUserEmail secutransferUserEmail;

    public static SecuTransferUserRegisteredDueToSavedByAdmin now(SecutransferUser user) {
        return new SecuTransferUserRegisteredDueToSavedByAdmin(UUID.randomUUID(), UniformPreciseTime.now(), user.getId(), user.getEmail());
    }

    public SecutransferUserId secutransferUserId() {
        return secutransferUserId;
    }

    /**
     * The aggregate id is the registered user's UUID, the same value secutransferUserId() wraps.
     */
    @Override
    public UUID getAggregateId() {
        return secutransferUserId.getId();
    }
}
