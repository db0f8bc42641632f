/*
 * A Spring event listener that records file activities after a zipped download. It hands every
 * per-file download event carried by ZippedFilesDownloaded to FileActivities.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.file.model.fileactivity.FileActivities;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;

@RequiredArgsConstructor
public class ZippedFilesDownloadedEventListener {
    private final FileActivities fileActivities;

    @EventListener
    public void saveFileActivitiesForZippedDownload(final ZippedFilesDownloaded zippedFilesDownloaded) {
        // Each contained event is triggered separately, so one zip download yields one trigger
        // call per carried event.
        zippedFilesDownloaded.getFileDownloadedByUserEventActivityEvents().forEach(fileActivities::trigger);
    }
}
