/*
 * Per-user view of the shared access-change stream that keeps only the events addressed to the
 * given user.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import lombok.RequiredArgsConstructor;

import reactor.core.publisher.Flux;

@RequiredArgsConstructor
public class DataroomForWhichUsersAccessHasChangedService {

    private final AccessChangedEventBridge accessChangedEventBridge;

    public Flux<AccessToDataroomChanged> dataroomForWhichUsersAccessHasChanged(SecutransferUserId userIdForWhichWeWantToMonitorAccessChanges) {
        // Every call builds a new filtered subscription on the shared publisher, so every caller
        // receives only changes emitted after it subscribes.
        return accessChangedEventBridge.getAccessToDataroomChangedPublisher().filter(
                changed -> changed.getForSecutransferUserId().equals(userIdForWhichWeWantToMonitorAccessChanges.getId()));
    }

}
