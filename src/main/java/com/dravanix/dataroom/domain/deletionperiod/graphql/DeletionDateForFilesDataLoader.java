/*
 * Computes deletion dates for a whole set of content UUIDs in one service call, running on the
 * dgsAsyncTaskExecutor instead of the calling thread. Each UUID maps to its date in epoch
 * milliseconds. It maps to null instead when the dataroom has no deletion period, when the file is
 * not fully uploaded, or when the service returned no entry for it. Any other failure is rethrown
 * through DeletionPeriodGraphQlExceptionUtil.
 */
package com.dravanix.dataroom.domain.deletionperiod.graphql;

import static com.dravanix.dataroom.domain.deletionperiod.graphql.DeletionPeriodGraphQlExceptionUtil.throwException;
import static com.dravanix.domain.commons.model.Result.getFailure;
import static com.dravanix.domain.commons.model.Result.getSuccess;
import static com.dravanix.domain.commons.model.Result.hasFailed;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.deletionperiod.application.CalculateDeletionDateForFileService;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionDate;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainErrorCode;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodError;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodErrorCode;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.dataloader.BatchLoaderEnvironment;
import org.dataloader.MappedBatchLoaderWithContext;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

@DgsDataLoader(name = "deletionDateForFilesDataLoader")
public class DeletionDateForFilesDataLoader implements MappedBatchLoaderWithContext<UUID, Long> {
  private final CalculateDeletionDateForFileService calculateDeletionDateForFileService;
  private final AsyncTaskExecutor executor;

  public DeletionDateForFilesDataLoader(
      CalculateDeletionDateForFileService calculateDeletionDateForFileService,
      @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor) {
    this.calculateDeletionDateForFileService = calculateDeletionDateForFileService;
    this.executor = executor;
  }

  @Override
  public CompletionStage<Map<UUID, Long>> load(
      Set<UUID> contentUUIDs, BatchLoaderEnvironment batchLoaderEnvironment) {
    // The user is resolved before the work is handed to the executor, and the lambda captures it.
    SecutransferUser currentlyLoggedInUser =
        CurrentlyAuthenticatedGraphQlUser.from(batchLoaderEnvironment);
    // The returned stage completes with the map, or completes exceptionally if
    // calculateDeletionDates throws.
    return CompletableFuture.supplyAsync(
        () -> calculateDeletionDates(contentUUIDs, currentlyLoggedInUser), executor);
  }

  private Map<UUID, Long> calculateDeletionDates(Set<UUID> contentUUIDs, SecutransferUser currentlyLoggedInUser) {
    var deletionDatesByFile =
        calculateDeletionDateForFileService.calculateDeletionDatesForFiles(
            contentUUIDs.stream().map(FileId::from).toList(), currentlyLoggedInUser);

    Map<UUID, Long> deletionDatesById = new HashMap<>();
    // Pre-filling every requested UUID with null means each requested key gets an entry, even when
    // the service result leaves a file out.
    contentUUIDs.forEach(id -> deletionDatesById.put(id, null));
    deletionDatesByFile.forEach(
        (fileId, result) -> {
          Long deletionDate = null;
          if (hasFailed(result)) {
            // A missing deletion period or an unfinished upload yields no date instead of an error
            DeletionPeriodErrorCode errorCode =
                ((DeletionPeriodError) getFailure(result)).getReason();
            if (!errorCode.equals(
                    DeletionPeriodDomainErrorCode.DATAROOM_HAS_NO_DELETION_PERIOD_SET)
                && !errorCode.equals(
                    DeletionPeriodDomainErrorCode
                        .CAN_NOT_CALCULATE_DELETION_DATE_FOR_A_FILE_NOT_FULLY_UPLOADED_YET)) {
              // throwException always throws. One unexpected error therefore fails the whole
              // batch, so every file loaded in it fails, not just this one.
              throwException((DeletionPeriodError) getFailure(result));
            }
          } else {
            // On success, the value is cast to DeletionDate and its instant is converted to epoch
            // milliseconds.
            deletionDate = ((DeletionDate) getSuccess(result)).getDate().toEpochMilli();
          }
          // This overwrites the null placeholder when fileId.getId() equals a requested UUID.
          deletionDatesById.put(fileId.getId(), deletionDate);
        });
    return deletionDatesById;
  }
}
