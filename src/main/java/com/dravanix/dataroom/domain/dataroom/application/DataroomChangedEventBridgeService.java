/*
 * Per-user view of the rename stream: it passes through only those changes whose dataroom lists
 * the given user among those with access rights.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.function.Predicate;

import lombok.RequiredArgsConstructor;

import reactor.core.publisher.Flux;

@RequiredArgsConstructor
public class DataroomChangedEventBridgeService {

    private final RenameDataroomEventBridge renameDataroomEventBridge;

    public Flux<DataroomChanged> renameDataroomIfUserHasAccess(SecutransferUserId secutransferUserId) {

        // Matches by comparing the user's UUID against each UUID in the list; an empty list blocks
        // the event.
        Predicate<DataroomChanged> filter = changed -> changed.getDataroom().getUsersWithAccessRights().stream()
                .anyMatch(uuid -> uuid.equals(secutransferUserId.getId()));

        return renameDataroomEventBridge.getRenameDataroomPublisher()
                .filter(filter);

    }

}
