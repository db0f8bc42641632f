/*
 * DGS data loader that answers hasFolders for many dataroom views in one batch. It reduces the
 * keys to their string ids, asks DataroomHasFoldersBatchProcessor once which ids have folders,
 * then maps every original key to true or false. The work runs on the qualified
 * dgsAsyncTaskExecutor rather than the calling thread.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import com.dravanix.dataroom.domain.dataroom.application.DataroomHasFoldersBatchProcessor;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import org.dataloader.BatchLoaderEnvironment;
import org.dataloader.MappedBatchLoaderWithContext;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

@DgsDataLoader(name = DataroomHasFoldersBatchLoader.NAME)
public class DataroomHasFoldersBatchLoader implements MappedBatchLoaderWithContext<@NotNull DataroomGraphQlView, @NotNull Boolean> {
    public static final String NAME = "DataroomHasFoldersBatchLoader";
    
    private final DataroomHasFoldersBatchProcessor batchProcessor;
    private final AsyncTaskExecutor executor;

    public DataroomHasFoldersBatchLoader(final DataroomHasFoldersBatchProcessor batchProcessor,
            @Qualifier("dgsAsyncTaskExecutor") final AsyncTaskExecutor executor) {
        this.batchProcessor = batchProcessor;
        this.executor = executor;
    }

    @Override
    public @NotNull CompletionStage<Map<DataroomGraphQlView, Boolean>> load(@NotNull final Set<DataroomGraphQlView> keys,
            @NotNull final BatchLoaderEnvironment batchLoaderEnvironment) {
        // The returned stage completes on the injected executor; an exception from the processor
        // completes it exceptionally for the whole batch.
        return CompletableFuture.supplyAsync(() -> {
            final var ids = keys.stream()
                .map(DataroomGraphQlView::getId)
                .collect(Collectors.toSet());
            // One processor call serves the whole batch; duplicate ids from distinct views
            // collapse into one entry here.
            final var idsWithFolders = batchProcessor.filterIdsWithFolders(ids);
            final Map<DataroomGraphQlView, Boolean> result = new HashMap<>();
            // Every key gets an entry, so no key is left unresolved: keys with ids "a" and "b" and
            // a processor result of {"a"} give a→true, b→false.
            for (final var key : keys) {
                result.put(key, idsWithFolders.contains(key.getId()));
            }
            return result;
        }, executor);
    }
}
