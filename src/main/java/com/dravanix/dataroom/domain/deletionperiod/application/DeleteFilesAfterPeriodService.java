/*
 * Runs the clean-up that deletes files older than their dataroom's deletion period. Datarooms are
 * walked in pages whose size comes from configuration. For each dataroom with a relevant deletion
 * period, files are deleted in configured-size batches through the deletion criteria. Failures are
 * only logged, never thrown.
 */
package com.dravanix.dataroom.domain.deletionperiod.application;

import com.dravanix.dataroom.domain.config.application.LoadConfigDataroomsService;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDomainError;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.DeleteFilesOlderThenDeletionPeriodCriteria;
import com.dravanix.domain.commons.infrastructure.PageTraversal;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

@RequiredArgsConstructor
@Log4j2
public class DeleteFilesAfterPeriodService {

    private final LoadConfigDataroomsService loadConfigDataroomsService;

    private final Datarooms datarooms;

    private final DeleteFilesOlderThenDeletionPeriodCriteria deleteFilesOlderThenDeletionPeriodCriteria;

    public void deleteFilesOlderThanDeletionPeriod() {
        var pageTraversal = new PageTraversal();

        var dataroomsPageSize = loadConfigDataroomsService.loadValueIntPrimitive(
                "dravanix.securooms.fileDeleteAfterPeriod.dataroomsPageSize");

        // deleteFilesOlderThanPeriodFromDataroomPage always returns success, so a failure inside
        // one dataroom never stops the walk over the remaining pages.
        pageTraversal.performOperationOnPagesOrError(
                        datarooms.getTotalCount(),
                        dataroomsPageSize,
                        Sort.unsorted(),
                        this::deleteFilesOlderThanPeriodFromDataroomPage
                )
                .ifPresent(e -> log.error("Datarooms page error: {}", e));
    }

    private Either<DataroomDomainError, List<Dataroom>> deleteFilesOlderThanPeriodFromDataroomPage(
            Pageable pageable
    ) {
        // The loaded page is returned as the success value only after every dataroom in it has
        // been processed.
        var dataroomPage = datarooms.findAll(pageable);

        dataroomPage.forEach(this::deleteFilesOlderThenPeriodPerDataroom);

        return Result.success(dataroomPage);
    }

    /**
     * Datarooms without a relevant deletion period are skipped. Page zero is requested on every
     * round until a round yields nothing or fails; re-reading the first page fits a delete,
     * because each processed batch is gone from the next query. The files page size is read from
     * configuration again for each dataroom.
     */
    private void deleteFilesOlderThenPeriodPerDataroom(Dataroom dataroom) {
        dataroom.getRelevantDeletionPeriod().ifPresent(period -> new PageTraversal()
                .performOperationOnPageZeroUntilEmptyOrError(
                        loadConfigDataroomsService.loadValueIntPrimitive(
                                "dravanix.securooms.fileDeleteAfterPeriod.filesPageSize"),
                        Sort.unsorted(),
                        pageable ->
                                deleteFilesOlderThenDeletionPeriodCriteria.deleteFilesOlderThanDeletionPeriod(
                                        dataroom.getId(),
                                        period,
                                        pageable
                                )
                )
                .ifPresent(e -> log.error("Delete files older than {} in dataroomId: {} failed with error: {}",
                        period, dataroom.getId(), e)));
    }
}
