/*
 * Event recording that a dataroom was restored, carrying its UUID, name, content path and the
 * RestoreTrigger. The private constructor means instances come only from now, which assigns a
 * fresh random event id and the current time.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.RestoreTrigger;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class DataroomRestored implements DataroomEvent {

    @NonNull
    UUID eventId;

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID dataroomId;

    @NonNull
    FileSystemCompatibleName dataroomName;

    @NonNull
    DataroomContentPath dataroomPath;

    @NonNull
    RestoreTrigger trigger;

    public static DataroomRestored now(DataroomId dataroomId, FileSystemCompatibleName dataroomName,
                                       DataroomContentPath dataroomPath, RestoreTrigger trigger) {
        // Unwraps DataroomId to its UUID; each call draws a distinct event id, so two restores of
        // the same dataroom never share one.
        return new DataroomRestored(UUID.randomUUID(), UniformPreciseTime.now(),
                dataroomId.getId(), dataroomName, dataroomPath, trigger);
    }

}
