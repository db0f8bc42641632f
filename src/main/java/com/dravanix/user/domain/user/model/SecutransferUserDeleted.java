/*
 * Published when a user has been deleted (UserAdministrationService).
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * The constructor is public: callers supply the event id and time themselves, and Lombok throws
 * NullPointerException for any null argument.
 */
@Value
@AllArgsConstructor
public class SecutransferUserDeleted implements DomainEvent {

    @NonNull UUID eventId;
    @NonNull UniformPreciseTime when;
    @NonNull SecutransferUserId secutransferUserId;
    @NonNull SecutransferUserEmail secutransferUserEmail;

    public SecutransferUserId secutransferUserId() {
        return secutransferUserId;
    }

    @Override
    public UUID getAggregateId() {
        return secutransferUserId.getId();
    }
}
