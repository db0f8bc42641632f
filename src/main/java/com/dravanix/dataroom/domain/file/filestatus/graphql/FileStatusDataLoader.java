/*
 * Batches the status lookups queued by the data fetcher into one call to FindFileStatusService. It
 * runs that call on the dgsAsyncTaskExecutor.
 */
package com.dravanix.dataroom.domain.file.filestatus.graphql;

import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentItemGraphQlView;
import com.dravanix.dataroom.domain.file.filestatus.application.FindFileStatusService;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.dataloader.MappedBatchLoader;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

@DgsDataLoader(name = FileStatusDataLoader.NAME)
public class FileStatusDataLoader implements MappedBatchLoader<DataroomContentItemGraphQlView, FileStatusGraphQlView> {

    public static final String NAME = "fileStatusDataLoader";

    private final FindFileStatusService findFileStatusService;
    private final AsyncTaskExecutor executor;

    /**
     * The qualifier selects the executor registered under the name dgsAsyncTaskExecutor, not any
     * other AsyncTaskExecutor bean.
     */
    public FileStatusDataLoader(FindFileStatusService findFileStatusService,
                                @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor) {
        this.findFileStatusService = findFileStatusService;
        this.executor = executor;
    }

    @Override
    public CompletionStage<Map<DataroomContentItemGraphQlView, FileStatusGraphQlView>> load(Set<DataroomContentItemGraphQlView> dataroomContentItemGraphQlViews) {
        // The lookup runs on the executor rather than the caller's thread. An exception thrown by
        // the service completes the returned future exceptionally.
        return CompletableFuture.supplyAsync(
                () -> findFileStatusService.findFileStatuses(dataroomContentItemGraphQlViews),
                executor);
    }

}
