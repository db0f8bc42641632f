/*
 * Frees storage held by soft-deleted file versions whose deletion no longer has a trash bin entry,
 * so nobody can restore them. cleanUp reads the flag and the limits from the dataroom config,
 * always counts and logs the orphans, and purges only when the flag is enabled. Purging pages
 * through orphaned deletion ids older than a grace period and, for each one, deletes its file
 * versions page by page through DeleteFiles until none are left. One budget of file versions and
 * wall-clock time stops every loop, and deletion ids that fail are excluded from the later queries
 * of the same run.
 */
package com.dravanix.dataroom.domain.orphanedcontent.application;

import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.config.application.LoadConfigDataroomsService;
import com.dravanix.dataroom.domain.file.model.DeleteFiles;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.orphanedcontent.model.OrphanedFiles;
import com.dravanix.domain.commons.model.FileId;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class PurgeOrphanedFilesService {

    private static final String CONFIG_PREFIX = "dravanix.securooms.orphanedContentCleanup.";

    public static final String PURGE_ENABLED = CONFIG_PREFIX + "purgeEnabled";
    public static final String GRACE_PERIOD_IN_MINUTES = CONFIG_PREFIX + "gracePeriodInMinutes";
    public static final String PAGE_SIZE = CONFIG_PREFIX + "pageSize";
    public static final String MAX_FILE_VERSIONS_PER_RUN = CONFIG_PREFIX + "maxFileVersionsPerRun";
    public static final String MAX_RUN_DURATION_IN_MINUTES = CONFIG_PREFIX + "maxRunDurationInMinutes";

    private final OrphanedFiles orphanedFiles;
    private final Files files;
    private final DeleteFiles deleteFiles;
    private final LoadConfigDataroomsService loadConfigDataroomsService;
    private final Clock clock;

    /**
     * The Spring constructor uses the UTC system clock, and the package-private one lets a fixed
     * clock be injected.
     */
    @Autowired
    public PurgeOrphanedFilesService(OrphanedFiles orphanedFiles, Files files, DeleteFiles deleteFiles, LoadConfigDataroomsService loadConfigDataroomsService) {
        this(orphanedFiles, files, deleteFiles, loadConfigDataroomsService, Clock.systemUTC());
    }

    PurgeOrphanedFilesService(OrphanedFiles orphanedFiles, Files files, DeleteFiles deleteFiles, LoadConfigDataroomsService loadConfigDataroomsService, Clock clock) {
        this.orphanedFiles = orphanedFiles;
        this.files = files;
        this.deleteFiles = deleteFiles;
        this.loadConfigDataroomsService = loadConfigDataroomsService;
        this.clock = clock;
    }

    public void cleanUp() {
        boolean purgeEnabled = loadConfigDataroomsService.loadValueBooleanPrimitive(PURGE_ENABLED);

        // The count runs before the flag check, so a disabled purge still reports the orphans, as
        // a warning.
        countAndLog(purgeEnabled);

        if (!purgeEnabled) {
            return;
        }

        // Negative values are clamped to 0, and the page size to at least 1 so that PageRequest.of
        // gets a valid size. The defaults are 120 minutes, 100, 10,000 and 30 minutes.
        int gracePeriodInMinutes = Math.max(0, loadConfigDataroomsService.loadValueIntPrimitiveOrDefault(GRACE_PERIOD_IN_MINUTES, 120));
        int pageSize = Math.max(1, loadConfigDataroomsService.loadValueIntPrimitiveOrDefault(PAGE_SIZE, 100));
        int maxFileVersionsPerRun = Math.max(0, loadConfigDataroomsService.loadValueIntPrimitiveOrDefault(MAX_FILE_VERSIONS_PER_RUN, 10_000));
        int maxRunDurationInMinutes = Math.max(0, loadConfigDataroomsService.loadValueIntPrimitiveOrDefault(MAX_RUN_DURATION_IN_MINUTES, 30));

        purge(gracePeriodInMinutes, pageSize, maxFileVersionsPerRun, maxRunDurationInMinutes);
    }

    private void countAndLog(boolean purgeEnabled) {
        long orphanedVersionCount = orphanedFiles.countDeletedFileVersionsWithoutTrashBinEntry();
        if (orphanedVersionCount == 0) {
            return;
        }

        if (purgeEnabled) {
            log.info("{} deleted file version(s) without a trash bin entry still occupy storage, which this cleanup frees once they are past the grace period", orphanedVersionCount);
        } else {
            log.warn("{} deleted file version(s) without a trash bin entry still occupy storage. They can neither be restored nor purged by anyone", orphanedVersionCount);
        }
    }

    private void purge(int gracePeriodInMinutes, int pageSize, int maxFileVersionsPerRun, int maxRunDurationInMinutes) {
        // Only versions last modified before now minus the grace period qualify: with 120 minutes,
        // a run at 12:00 considers versions older than 10:00.
        Instant orphanedBefore = clock.instant().minus(Duration.ofMinutes(gracePeriodInMinutes));
        // The deadline is fixed once, here, while each budget check reads the clock again.
        Instant durationLimit = clock.instant().plus(Duration.ofMinutes(maxRunDurationInMinutes));

        // A cap of 0 or a duration of 0 exhausts the budget before any query runs.
        if (budgetExhausted(0, maxFileVersionsPerRun, durationLimit)) {
            return;
        }

        int purgedFileVersions = 0;
        int purgedDeletions = 0;
        // Ids that threw or whose versions could not be loaded are passed to every later query.
        // Without this, such an id would keep coming back on the first page until the time ran out.
        Set<DeletionId> skippedDeletionIds = new HashSet<>();

        // Each page is requested from offset 0, relying on purged deletions leaving the result and
        // on failed ones being excluded. The loop ends on an empty page or when the budget is used
        // up.
        boolean moreDeletionsHeuristic = true;
        while (moreDeletionsHeuristic && !budgetExhausted(purgedFileVersions, maxFileVersionsPerRun, durationLimit)) {
            List<DeletionId> orphanedDeletionIds = orphanedFiles
                    .findDeletionIdsWithoutTrashBinEntry(orphanedBefore, skippedDeletionIds, PageRequest.of(0, pageSize));
            moreDeletionsHeuristic = !orphanedDeletionIds.isEmpty();

            for (DeletionId deletionId : orphanedDeletionIds) {
                if (budgetExhausted(purgedFileVersions, maxFileVersionsPerRun, durationLimit)) {
                    break;
                }
                try {
                    int purgedInPage;
                    int purgedForDeletion = 0;
                    while (!budgetExhausted(purgedFileVersions, maxFileVersionsPerRun, durationLimit)) {
                        // The request is capped by the versions still allowed: with a cap of
                        // 10,000, 9,950 already purged and a page size of 100, only 50 are asked
                        // for.
                        purgedInPage = purgePage(deletionId, orphanedBefore, Math.min(pageSize, maxFileVersionsPerRun - purgedFileVersions));
                        // Zero means this deletion has no qualifying versions left, so the next
                        // deletion id is taken.
                        if (purgedInPage == 0) {
                            // Nothing purged at all means the versions the query still returns
                            // could not be loaded, so this id is left behind for the next run.
                            if (purgedForDeletion == 0) {
                                skippedDeletionIds.add(deletionId);
                            }
                            break;
                        }
                        purgedFileVersions += purgedInPage;
                        purgedForDeletion += purgedInPage;
                    }
                    if (purgedForDeletion > 0) {
                        purgedDeletions++;
                    }
                } catch (RuntimeException e) {
                    // Leave this deletionId behind for the next run, but keep cleaning up the rest
                    skippedDeletionIds.add(deletionId);
                    log.error("Purging the orphaned files with deletionId {} failed, so the rest of this run continues without them", deletionId.getId(), e);
                }
            }
        }

        // A summary is logged only when something was purged or skipped, which keeps idle runs
        // quiet.
        if (purgedFileVersions > 0 || !skippedDeletionIds.isEmpty()) {
            log.info("Purged {} file version(s) in {} deletion(s) that no trash bin entry could reach any more, and left {} deletion(s) behind for the next run",
                    purgedFileVersions, purgedDeletions, skippedDeletionIds.size());
        }

        // The stop reason is logged only when the budget ran out, the last page was non-empty, and
        // one extra query confirms that orphans outside the skipped set remain.
        if (budgetExhausted(purgedFileVersions, maxFileVersionsPerRun, durationLimit)
                && moreDeletionsHeuristic && orphansStillWaiting(orphanedBefore, skippedDeletionIds)) {
            // The version cap is checked first; otherwise the time limit must have been reached.
            if (purgedFileVersions >= maxFileVersionsPerRun) {
                log.info("Stopped at the configured maximum of {} file version(s) per run, so orphans left over are purged in the following runs", maxFileVersionsPerRun);
            } else {
                log.info("Stopped at the configured maximum run duration of {} minute(s), so orphans left over are purged in the following runs", maxRunDurationInMinutes);
            }
        }
    }

    private boolean budgetExhausted(int purgedFileVersions, int maxFileVersionsPerRun, Instant durationLimit) {
        // Because of !isBefore, reaching the deadline exactly already counts as exhausted.
        return purgedFileVersions >= maxFileVersionsPerRun || !clock.instant().isBefore(durationLimit);
    }

    private boolean orphansStillWaiting(Instant orphanedBefore, Collection<DeletionId> excludedDeletionIds) {
        // A page of size 1 only tests whether any row exists.
        return !orphanedFiles.findDeletionIdsWithoutTrashBinEntry(orphanedBefore, excludedDeletionIds, PageRequest.of(0, 1)).isEmpty();
    }

    /**
     * Purges one page of the file versions of a single deletion.
     *
     * @return the number of purged file versions. 0 means there is nothing left to purge for this deletionId.
     */
    private int purgePage(DeletionId deletionId, Instant orphanedBefore, int pageSize) {
        // Takes up to pageSize ids of this deletion that are still deleted and older than the
        // cutoff, then loads their files.
        List<FileId> fileIds = orphanedFiles.findDeletedFileIds(deletionId, orphanedBefore, PageRequest.of(0, pageSize));
        var filesToDelete = files.findByIdList(fileIds);
        // An empty load, whether no ids came back or none could be loaded, ends the caller's inner
        // loop for this deletion.
        if (filesToDelete.isEmpty()) {
            return 0;
        }
        log.info("Purging {} orphaned file version(s) with deletionId {}", filesToDelete.size(), deletionId.getId());
        deleteFiles.delete(filesToDelete);
        // The number of loaded files, not the number of ids, is reported as purged.
        return filesToDelete.size();
    }
}
