/*
 * Batch loader behind the restricted authorized-user view, which the data fetcher uses when the
 * requester may share files but not list assigned roles. It loads all requested users in one
 * repository call on the DGS async executor. It keeps only each user's id and builds the view from
 * that id alone.
 */
package com.dravanix.dataroom.domain.access.graphql.authorizeduser;

import com.dravanix.user.domain.user.graphql.SecutransferUserGraphQlView;
import com.dravanix.user.domain.user.model.SecutransferUser;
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

@DgsDataLoader(name = AssignedAccessRoleAuthorizedUserIdOnlyBatchLoader.NAME)
public class AssignedAccessRoleAuthorizedUserIdOnlyBatchLoader
  implements MappedBatchLoader<UUID, SecutransferUserGraphQlView>
{
  /**
   * The data fetcher uses this constant when it chooses the id-only loader, which keeps the
   * annotation and the lookup aligned.
   */
  public static final String NAME = "assignedAccessRoleAuthorizedUserIdOnly";

  private final SecutransferUsers secutransferUsers;

  private final AsyncTaskExecutor executor;

  public AssignedAccessRoleAuthorizedUserIdOnlyBatchLoader(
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
        // Only users the repository returns contribute entries, so ids with no user resolve to
        // null.
        return users
          .stream()
          .map(SecutransferUser::getId)
          .collect(
            Collectors.toMap(
              SecutransferUserId::getId,
              SecutransferUserGraphQlView::from
            )
          );
      },
      executor
    );
  }
}
