/*
 * Answers batched directChildCount requests for content items. It collects the distinct ids of all
 * requested item views, asks DataroomContentItemDirectChildCountBatchProcessor for their child
 * counts in one call, and maps the counts back onto the views. The work runs on the executor
 * qualified as dgsAsyncTaskExecutor rather than the calling thread. The loader is registered under
 * NAME, which DataroomContentItemDirectChildCountDataFetcher uses to look it up.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.dataroomcontentview.application.DataroomContentItemDirectChildCountBatchProcessor;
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

@DgsDataLoader(name = DataroomContentItemDirectChildCountBatchLoader.NAME)
public class DataroomContentItemDirectChildCountBatchLoader implements MappedBatchLoaderWithContext<@NotNull DataroomContentItemGraphQlView, @NotNull Integer> {

    public static final String NAME = "DataroomContentItemDirectChildCountBatchLoader";
    private final DataroomContentItemDirectChildCountBatchProcessor batchProcessor;
    private final AsyncTaskExecutor executor;

    public DataroomContentItemDirectChildCountBatchLoader(
            final DataroomContentItemDirectChildCountBatchProcessor dataroomContentItemDirectChildCountBatchProcessor,
            @Qualifier("dgsAsyncTaskExecutor") final AsyncTaskExecutor executor) {
        this.batchProcessor = dataroomContentItemDirectChildCountBatchProcessor;
        this.executor = executor;
    }

    @NotNull
    @Override
    public CompletionStage<Map<DataroomContentItemGraphQlView, Integer>> load(@NotNull final Set<DataroomContentItemGraphQlView> dataroomContentItemGraphQlViews, @NotNull final BatchLoaderEnvironment batchLoaderEnvironment) {
        // As a mapped batch loader it returns a map keyed by the view objects it was given; views
        // compare by all their fields, so two equal views share one entry.
        return CompletableFuture.supplyAsync(() -> {
            // Ids are gathered into a Set so an id appearing on several views is sent to the
            // processor only once.
            final var parentIdsToLoad = dataroomContentItemGraphQlViews.stream()
                    .map(DataroomContentItemGraphQlView::getId)
                    .collect(Collectors.toSet());

            final Map<String, Integer> loadedDirectChildCountsById =
                    batchProcessor.countDirectChildrenByParentIds(parentIdsToLoad);

            final Map<DataroomContentItemGraphQlView, Integer> directChildCountsByDataroomPathItem = new HashMap<>();

            for (final var dataroomPathItem : dataroomContentItemGraphQlViews) {
                // Every requested view gets an entry, and an id absent from the processor's result
                // counts as 0; for example, for ids {a, b} and a result of {a=3}, the map holds
                // a→3 and b→0.
                directChildCountsByDataroomPathItem.put(dataroomPathItem,
                        loadedDirectChildCountsById.getOrDefault(dataroomPathItem.getId(), 0));
            }
            return directChildCountsByDataroomPathItem;
        }, executor);
    }
}
