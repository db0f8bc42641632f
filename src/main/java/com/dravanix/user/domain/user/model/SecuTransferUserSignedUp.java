/*
 * Published when an account has been created other than by the user administration, with the way
 * it was created.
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
 * now is the only factory: it adds a random event id and the current time to the user's id, e-mail
 * and the given source; a null source throws NullPointerException.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecuTransferUserSignedUp implements DomainEvent {

    @NonNull UUID eventId;
    @NonNull UniformPreciseTime when;
    /**
     * Read through secutransferUserId() rather than a getter, like the other user events.
     */
    @Getter(AccessLevel.NONE)
    @NonNull SecutransferUserId secutransferUserId;
    @NonNull SecutransferUserEmail secutransferUserEmail;
    /**
     * Readable with getSignUpSource(), so listeners can tell the ways of creation apart.
     */
    @NonNull AccountCreationSource signUpSource;

    public static SecuTransferUserSignedUp now(SecutransferUser user, AccountCreationSource signUpSource) {
        return new SecuTransferUserSignedUp(UUID.randomUUID(), UniformPreciseTime.now(), user.getId(), user.getEmail(), signUpSource);
    }

    public SecutransferUserId secutransferUserId() {
        return secutransferUserId;
    }

    @Override
    public UUID getAggregateId() {
        return secutransferUserId.getId();
    }
}
