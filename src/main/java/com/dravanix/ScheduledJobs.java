package com.dravanix;

import com.dravanix.storage.Storage;

import lombok.RequiredArgsConstructor;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Starts the background work that the parts offer and nothing else calls: one @Scheduled method
 * per job.
 */
@Component
@RequiredArgsConstructor
public class ScheduledJobs {

    private final Storage storage;

    /** Uploads are valid for a limited time (two days for data room files); expired ones are abandoned. */
    @Scheduled(fixedDelayString = "${dravanix.storage.expiryCheckInterval}")
    void abandonExpiredUploads() {
        storage.abandonExpiredUploads();
    }
}
