/*
 * Builds the hasFolders answer for a whole batch of content item views with a single processor
 * call instead of one call per item. The data loader framework collects the views that
 * DataroomContentItemHasFoldersDataFetcher enqueues under NAME and passes them here as one set.
 * Each view is marked true when filterParentIdsWithFolders keeps its id. The work runs on the
 * dgsAsyncTaskExecutor, so the caller only receives a pending stage.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.dataroomcontentview.application.DataroomContentItemHasFoldersBatchProcessor;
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

@DgsDataLoader(name = DataroomContentItemHasFoldersBatchLoader.NAME)
public class DataroomContentItemHasFoldersBatchLoader implements MappedBatchLoaderWithContext<@NotNull DataroomContentItemGraphQlView, @NotNull Boolean> {

  public static final String NAME = "DataroomContentItemHasFoldersBatchLoader";

  private final DataroomContentItemHasFoldersBatchProcessor batchProcessor;

  private final AsyncTaskExecutor executor;

  public DataroomContentItemHasFoldersBatchLoader(DataroomContentItemHasFoldersBatchProcessor batchProcessor, @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor) {
    this.batchProcessor = batchProcessor;
    this.executor = executor;
  }

  @Override
  public @NotNull CompletionStage<Map<@NotNull DataroomContentItemGraphQlView, @NotNull Boolean>> load(@NotNull Set<@NotNull DataroomContentItemGraphQlView> keys,
                                                                                                       @NotNull BatchLoaderEnvironment environment) {
    return CompletableFuture.supplyAsync(() -> {
      // Views are reduced to a set of ids, so two views with the same id cost one lookup and
      // receive the same answer.
      var parentDataroomItems = keys.stream()
          .map(DataroomContentItemGraphQlView::getId)
          .collect(Collectors.toSet());
      var rsFilterParentIdsWithFolders = this.batchProcessor.filterParentIdsWithFolders(parentDataroomItems);
      var result = new HashMap<@NotNull DataroomContentItemGraphQlView, @NotNull Boolean>();
      for (var item : keys) {
        // Every key gets an entry, and an id absent from the processor's result yields false. For
        // example, keys with ids 1 and 2 and a result holding only 1 map to true and false.
        result.put(item, rsFilterParentIdsWithFolders.contains(item.getId()));
      }
      return result;
    }, executor);
  }
}
