/*
 * Narrows the shared change stream to the events whose item lists the given user's id among those
 * with access.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.application;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.function.Predicate;

import lombok.AllArgsConstructor;

import reactor.core.publisher.Flux;

@AllArgsConstructor
public class DataroomContentChangedForUserHasAccessToService {

    private final DataroomContentChangedEventBridge dataroomContentChangedEventBridge;

    public Flux<DataroomContentChanged> dataroomContentChangedForParentUserHasAccessTo(SecutransferUserId secutransferUserId) {
        // Compares each access entry with getId using equals; an item with an empty access list
        // never passes, so it reaches no user.
        Predicate<DataroomContentChanged> forAllClustersWhichUserBelongsTo = dataroomContentChanged -> dataroomContentChanged.getDataroomContentItem().getUserWhichHaveAccess()
                .stream()
                .anyMatch(uuid -> uuid.equals(secutransferUserId.getId()));

        return dataroomContentChangedEventBridge.getDataroomContentChangedPublisher().filter(forAllClustersWhichUserBelongsTo);
    }
}
