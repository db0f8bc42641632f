/*
 * Published when a user has signed in.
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

/**
 * Built only through now, which stamps a fresh random event id and the current time; Lombok
 * rejects a null in any of the four fields with a NullPointerException.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecuTransferUserLoggedIn implements DomainEvent {

    @NonNull UUID eventId;
    @NonNull UniformPreciseTime when;
    /**
     * The generated getter is suppressed; the accessor secutransferUserId() takes its place.
     */
    @Getter(AccessLevel.NONE)
    @NonNull SecutransferUserId secutransferUserId;
    @NonNull SecutransferUserEmail secutransferUserEmail;

    public static SecuTransferUserLoggedIn now(SecutransferUser user) {
        return new SecuTransferUserLoggedIn(UUID.randomUUID(), UniformPreciseTime.now(), user.getId(), user.getEmail());
    }

    public SecutransferUserId secutransferUserId() {
        return secutransferUserId;
    }

    /**
     * The event belongs to the user, so the user's UUID is the aggregate id.
     */
    @Override
    public UUID getAggregateId() {
        return secutransferUserId.getId();
    }
}
