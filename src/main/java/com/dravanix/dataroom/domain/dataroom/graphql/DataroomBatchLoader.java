/*
 * Batch loader registered as datarooms: the data loader gathers the dataroom UUIDs requested
 * during one GraphQL execution and calls load once with the set. load looks each id up in
 * Datarooms on the injected executor and returns a map from id to view. Resolvers fetch through it
 * by NAME.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import static com.dravanix.dataroom.domain.dataroom.graphql.DataroomGraphQlView.from;
import static java.util.concurrent.CompletableFuture.supplyAsync;
import static java.util.function.Function.identity;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import org.dataloader.MappedBatchLoader;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

@DgsDataLoader(name = DataroomBatchLoader.NAME)
public class DataroomBatchLoader implements MappedBatchLoader<UUID, DataroomGraphQlView> {
  public static final String NAME = "datarooms";
  private final Datarooms datarooms;
  private final AsyncTaskExecutor executor;

  public DataroomBatchLoader(Datarooms datarooms, @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor) {
    this.datarooms = datarooms;
    this.executor = executor;
  }

  @Override
  public CompletionStage<Map<UUID, DataroomGraphQlView>> load(Set<UUID> dataroomIds) {
    // Each id is looked up separately; an id with no stored dataroom throws IllegalStateException
    // inside the task, so the whole returned stage completes exceptionally rather than mapping
    // that id to null.
    return supplyAsync(
        () -> dataroomIds.stream()
            .collect(
                Collectors.toMap(identity(),
                    dataroomId -> from(datarooms.findBy(DataroomId.from(dataroomId))
                        .orElseThrow(IllegalStateException::new)))),
        executor);
  }
}
