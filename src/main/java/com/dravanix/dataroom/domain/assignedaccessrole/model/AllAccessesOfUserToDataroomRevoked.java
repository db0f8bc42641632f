/*
 * Immutable event recording that all of a user's access to one dataroom was revoked. The private
 * constructor forces creation through now(), which fills in a fresh random event id and the
 * current time.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class AllAccessesOfUserToDataroomRevoked implements UserDataroomAccessEvent {
    @NonNull
    UUID eventId = UUID.randomUUID();
    @NonNull
    UniformPreciseTime when = UniformPreciseTime.now();
    @NonNull
    SecutransferUserId userId;
    @NonNull
    DataroomId dataroomId;

    /**
     * Lombok's null checks on the constructor reject a null user or dataroom id here.
     */
    public static AllAccessesOfUserToDataroomRevoked now(SecutransferUserId secutransferUserId, DataroomId dataroomId) {
        return new AllAccessesOfUserToDataroomRevoked(secutransferUserId, dataroomId);
    }
}
