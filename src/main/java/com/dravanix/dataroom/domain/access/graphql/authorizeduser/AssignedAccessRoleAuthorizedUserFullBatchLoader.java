/*
 * Batch loader behind the full authorized-user view. It receives all user ids requested in one
 * dispatch and fetches those users in a single repository call on the DGS async executor. Each id
 * is mapped to a view built from the whole loaded user. Ids with no matching user are absent from
 * the map, so they resolve to null.
 */
package com.dravanix.dataroom.domain.access.graphql.authorizeduser;

import com.dravanix.user.domain.user.graphql.SecutransferUserGraphQlView;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import org.dataloader.MappedBatchLoader;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

@DgsDataLoader(name = AssignedAccessRoleAuthorizedUserFullBatchLoader.NAME)
public class AssignedAccessRoleAuthorizedUserFullBatchLoader
  implements MappedBatchLoader<UUID, SecutransferUserGraphQlView>
{
  /**
   * The data fetcher looks this loader up by this constant, which keeps the annotation and the
   * lookup aligned.
   */
  public static final String NAME = "assignedAccessRoleAuthorizedUserFull";

  private final SecutransferUsers secutransferUsers;

  /**
   * The repository lookup runs on this executor instead of the calling thread.
   */
  private final AsyncTaskExecutor executor;

  public AssignedAccessRoleAuthorizedUserFullBatchLoader(
    SecutransferUsers secutransferUsers,
    @Qualifier("dgsAsyncTaskExecutor")
        AsyncTaskExecutor executor
  ) {
    this.secutransferUsers = secutransferUsers;
    this.executor = executor;
  }

  @Override
  public CompletionStage<Map<UUID, SecutransferUserGraphQlView>> load(Set<UUID> keys) {
    return CompletableFuture.supplyAsync(
      () -> {
        var users =
          secutransferUsers.findAllById(
            keys.stream().map(SecutransferUserId::from).collect(Collectors.toSet())
          );

        // A null from the repository is treated as no users found. The empty map makes every
        // requested key resolve to null.
        if (null == users) {
          return Map.of();
        }

        return users
          .stream()
          .collect(
            Collectors.toMap(
              user -> user.getId().getId(),
              SecutransferUserGraphQlView::from
            )
          );
      },
      executor
    );
  }
}
