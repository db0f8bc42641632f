package com.dravanix;

import com.dravanix.dataroom.domain.deletionperiod.application.DeleteFilesAfterPeriodService;
import com.dravanix.dataroom.domain.file.application.fileversion.DeleteFileVersionsAfterExpirationPeriod;
import com.dravanix.dataroom.domain.file.model.DeleteFilesIfCriteriaFulfilled;
import com.dravanix.dataroom.domain.orphanedcontent.application.PurgeOrphanedFilesService;
import com.dravanix.dataroom.domain.trashbin.application.CompleteFinishedRestoresService;
import com.dravanix.dataroom.domain.trashbin.application.DeleteExpiredTrashBinEntriesService;
import com.dravanix.domain.commons.infrastructure.PageTraversal;
import com.dravanix.storage.Storage;
import com.dravanix.stubs.review.SkippingFileReviewWorker;
import com.dravanix.trust_networks.domain.common.infrastructure.TrustNetworkAvailability;
import com.dravanix.trust_networks.e2ee_access.application.SendPendingReleasableAccessDescriptors;
import com.dravanix.trust_networks.forwarding.BackfillTrustNetworksForwardedDeliveries;
import com.dravanix.trust_networks.forwarding.RetryFailedTrustNetworksDeliveries;
import com.dravanix.trust_networks.peer.application.SyncWithRegistry;
import com.dravanix.trust_networks.peer_event.DistributePeerOutboundEvents;
import com.dravanix.trust_networks.peer_event.ProcessPeerInboundEvents;

import lombok.RequiredArgsConstructor;
import org.springframework.data.domain.Sort;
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
    private final RetryFailedTrustNetworksDeliveries retryFailedTrustNetworksDeliveries;
    private final BackfillTrustNetworksForwardedDeliveries backfillTrustNetworksForwardedDeliveries;
    private final SyncWithRegistry syncWithRegistry;
    private final TrustNetworkAvailability trustNetworkAvailability;
    private final PurgeOrphanedFilesService purgeOrphanedFilesService;
    private final DeleteExpiredTrashBinEntriesService deleteExpiredTrashBinEntriesService;
    private final CompleteFinishedRestoresService completeFinishedRestoresService;
    private final DeleteFilesIfCriteriaFulfilled deleteFilesIfCriteriaFulfilled;
    private final SkippingFileReviewWorker fileReviewWorker;
    private final DistributePeerOutboundEvents distributePeerOutboundEvents;
    private final ProcessPeerInboundEvents processPeerInboundEvents;
    private final SendPendingReleasableAccessDescriptors sendPendingReleasableAccessDescriptors;
    private final DeleteFilesAfterPeriodService deleteFilesAfterPeriodService;
    private final DeleteFileVersionsAfterExpirationPeriod deleteFileVersionsAfterExpirationPeriod;

    /** Uploads are valid for a limited time (two days for data room files); expired ones are abandoned. */
    @Scheduled(fixedDelayString = "${dravanix.storage.expiryCheckInterval}")
    void abandonExpiredUploads() {
        storage.abandonExpiredUploads();
    }

    /** Failed forwards wait 5, 10, 20, then 40 minutes: checking every minute keeps to that back-off. */
    @Scheduled(initialDelay = 60_000, fixedDelay = 60_000)
    public void retryFailedTrustNetworksDeliveries() {
        retryFailedTrustNetworksDeliveries.retryFailedDeliveries();
    }

    /** A one-off repair: runs once, a minute after the start. */
    @Scheduled(initialDelay = 60_000, fixedDelay = Long.MAX_VALUE)
    public void backfillTrustNetworksForwardedDeliveries() {
        backfillTrustNetworksForwardedDeliveries.backfillSentDeliveriesWithoutForwardedDelivery();
    }

    /** Registers this server at the registry, later renews its certificate once 75% of its lifetime has passed. */
    @Scheduled(initialDelayString = "PT1M", fixedDelayString = "PT1H")
    void syncWithRegistry() {
        if (trustNetworkAvailability.isSyncWithRegistryEnabled()) {
            syncWithRegistry.sync();
        }
    }

    /** Counts orphaned file versions and, with purgeEnabled in the config store, purges those past the grace period. */
    @Scheduled(initialDelayString = "PT5M", fixedDelayString = "PT1H")
    void purgeOrphanedFiles() {
        purgeOrphanedFilesService.cleanUp();
    }

    /** The retention period is counted in days: an hourly check removes expired entries soon enough. */
    @Scheduled(initialDelayString = "PT5M", fixedDelayString = "PT1H")
    void deleteExpiredTrashBinEntries() {
        deleteExpiredTrashBinEntriesService.deleteExpiredTrashBinEntries();
    }

    /** Restoring entries leave the trash bin list once their restore has finished. */
    @Scheduled(initialDelay = 60_000, fixedDelay = 60_000)
    void completeFinishedRestores() {
        completeFinishedRestoresService.completeFinishedRestores();
    }

    /**
     * Registrations never uploaded are stale once their upload's validity (two days) has passed;
     * each page is deleted, so page zero is read until it is empty.
     */
    @Scheduled(initialDelayString = "PT1M", fixedDelayString = "PT1H")
    public void deleteStaleFileRegistrations() {
        new PageTraversal().performOperationOnPageZeroUntilEmptyOrError(100, Sort.by("id"), page -> deleteFilesIfCriteriaFulfilled
            .deleteFilesOlderThanGivenHoursAndNotInStatusSharedOrAccessible(page, 48));
    }

    /** Uploaded files wait for review; the review worker answers each of them. */
    @Scheduled(initialDelayString = "PT1M", fixedDelayString = "PT1M")
    public void reviewUploadedFiles() {
        fileReviewWorker.reviewFilesToBeReviewed();
    }

    /** Sends each partner its pending peer events (128 a run), then purges sent and failed ones. */
    @Scheduled(initialDelay = 60_000, fixedDelay = 60_000)
    public void distributePeerOutboundEvents() {
        distributePeerOutboundEvents.distributePendingEvents();
    }

    /** Hands received peer events to their receivers (128 a run, 5 tries), then purges old ones. */
    @Scheduled(initialDelay = 60_000, fixedDelay = 60_000)
    public void processPeerInboundEvents() {
        processPeerInboundEvents.processPendingEvents();
    }

    /** Releasable access descriptors are retried once they are an hour old: checking hourly keeps to that. */
    @Scheduled(initialDelayString = "PT1M", fixedDelayString = "PT1H")
    public void sendPendingReleasableAccessDescriptors() {
        sendPendingReleasableAccessDescriptors.sendAllPending();
    }

    /** Deletion periods count in days: checking hourly deletes a file within an hour of its date. */
    @Scheduled(initialDelayString = "PT1M", fixedDelayString = "PT1H")
    void deleteFilesOlderThanDeletionPeriod() {
        deleteFilesAfterPeriodService.deleteFilesOlderThanDeletionPeriod();
    }

    /** Older file versions expire after 30 days: checking hourly keeps to that. */
    @Scheduled(initialDelayString = "PT1M", fixedDelayString = "PT1H")
    void deleteFileVersionsOlderThanExpirationPeriod() {
        deleteFileVersionsAfterExpirationPeriod.deleteFileVersionsOlderThanExpirationPeriod();
    }
}
