package com.dravanix;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Component;

/**
 * Starts the background work that the parts offer and nothing else calls: one @Scheduled method
 * per job.
 */
@Component
@RequiredArgsConstructor
public class ScheduledJobs {
}
