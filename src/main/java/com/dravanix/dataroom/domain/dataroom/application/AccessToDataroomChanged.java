/*
 * Immutable access-change event naming a dataroom, one affected user and whether access was
 * granted or revoked; Lombok rejects null fields.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Event to signal that the access to data room has changed for a certain user
 *
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AccessToDataroomChanged {

    @NonNull
    UUID forDataroomId;

    //change of access can be perceived only by user identified by this ID
    @NonNull
    UUID forSecutransferUserId;

    @NonNull
    AccessToDataroomChangedType changeReason;

    /**
     * Only creation path, since the constructor is private; a null argument throws at
     * construction.
     */
    public static AccessToDataroomChanged from(UUID forDataroomId, UUID forSecutransferUserId, AccessToDataroomChangedType accessToDataroomChangedType) {
        return new AccessToDataroomChanged(forDataroomId, forSecutransferUserId, accessToDataroomChangedType);
    }

}
