/*
 * A domain event that bundles the per-file download activities of a single zipped download,
 * stamped with the time it was created through now().
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.activity.model.fileactivity.FileDownloadedByUserActivity;
import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ZippedFilesDownloaded implements DomainEvent {
    /**
     * Gets a fresh random id for every instance, and getAggregateId returns it.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();
    @NonNull
    UniformPreciseTime when;
    @NonNull
    List<FileDownloadedByUserActivity> fileDownloadedByUserEventActivityEvents;

    public static ZippedFilesDownloaded now(List<FileDownloadedByUserActivity> filesDownloaded) {
        return new ZippedFilesDownloaded(UniformPreciseTime.now(), filesDownloaded);
    }

    /**
     * The aggregate id is the event's own random id, not the id of any file.
     */
    public UUID getAggregateId() {
        return eventId;
    }
}
