/*
 * Batch-loads the access roles assigned to many folders at once, keyed by folder UUID. Each key is
 * looked up through Folders, and keys with no folder are silently dropped. For each folder it
 * tries the full role listing if the user may list assigned roles, and falls back to the minimal
 * listing if the user may share files. A folder with neither permission, or whose listings fail,
 * gets no entry. The work runs on the injected dgsAsyncTaskExecutor, with the user resolved
 * beforehand from the batch environment.
 */
package com.dravanix.dataroom.domain.folder.graphql;

import static java.util.Map.entry;
import static java.util.concurrent.CompletableFuture.supplyAsync;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ContextAllowanceChecker;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListAssignedAccessRolesForFolderService;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListMinimalAssignedAccessRolesService;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.Result;
import com.netflix.graphql.dgs.DgsDataLoader;

import graphql.execution.DataFetcherResult;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.dataloader.BatchLoaderEnvironment;
import org.dataloader.MappedBatchLoaderWithContext;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

/**
 * This name must equal the string FolderAccessRolesAssignedDataFetcher passes to getDataLoader, or
 * that fetcher finds no loader.
 */
@DgsDataLoader(name = "folderAccessRolesAssigned")
@Deprecated(since = "4.39.0", forRemoval = true)
public class FolderAccessRolesAssignedBatchLoader
    implements MappedBatchLoaderWithContext<UUID, DataFetcherResult<Set<AssignedAccessRoleGraphQlView>>> {
  private final Folders folders;
  private final ListAssignedAccessRolesForFolderService listAssignedAccessRolesForFolderService;
  private final ListMinimalAssignedAccessRolesService listMinimalAssignedAccessRolesService;
  private final ContextAllowanceChecker contextAllowanceChecker;
  private final AsyncTaskExecutor executor;

  public FolderAccessRolesAssignedBatchLoader(Folders folders,
                                              ListAssignedAccessRolesForFolderService listAssignedAccessRolesForFolderService,
                                              ListMinimalAssignedAccessRolesService listMinimalAssignedAccessRolesService,
                                              ContextAllowanceChecker contextAllowanceChecker,
                                              @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor) {
    this.folders = folders;
    this.listAssignedAccessRolesForFolderService = listAssignedAccessRolesForFolderService;
    this.listMinimalAssignedAccessRolesService = listMinimalAssignedAccessRolesService;
    this.contextAllowanceChecker = contextAllowanceChecker;
    this.executor = executor;
  }

  @Override
  public CompletionStage<Map<UUID, DataFetcherResult<Set<AssignedAccessRoleGraphQlView>>>> load(
      Set<UUID> keys, BatchLoaderEnvironment environment) {
    // The user is resolved on the calling thread and captured by the lambda, so the executor
    // thread never reads the batch environment.
    final var user = CurrentlyAuthenticatedGraphQlUser.from(environment);

    // For a mapped batch loader, DataLoader completes any key missing from the returned map with
    // null, so dropped folders resolve to a null field.
    return supplyAsync(() ->
      keys.stream()
        .map(FolderId::from)
        .map(folders::findBy)
        .flatMap(Optional::stream)
        .map(folder -> {
          // If the permission check passes but the listing fails, control falls through to the
          // minimal-listing branch instead of returning.
          if (contextAllowanceChecker.isAllowedInContextForUser(FolderAction.of(FolderActionName.LIST_ASSIGNED_ACCESS_ROLES, folder), user.getId())) {
            var assignedAccessRoles =
              listAssignedAccessRolesForFolderService.listAssignedAccessRolesForFolder(
                  folder.getId().getId().toString(), user.getId());
            if (Result.hasSucceeded(assignedAccessRoles)) {
              return entry(
                folder.getId().getId(),
                DataFetcherResult.<Set<AssignedAccessRoleGraphQlView>>newResult()
                  .localContext(folder)
                  .data(
                    assignedAccessRoles.get()
                      .map(assignedRoles -> assignedRoles
                        .map(role -> AssignedAccessRoleGraphQlView.from(role, true)),
                        pendingRoles -> pendingRoles
                        .map(role -> AssignedAccessRoleGraphQlView.from(role, true)))
                      .apply(Stream::concat)
                      .collect(Collectors.toSet()))
                  .build());
            }
          }
          // This fallback is used only when the full listing was not allowed or did not succeed;
          // it builds views with the single-argument from.
          if (contextAllowanceChecker.isAllowedInContextForUser(FolderAction.of(FolderActionName.SHARE_FILES, folder), user.getId())) {
            var assignedMinimalAccessRoles =
                listMinimalAssignedAccessRolesService
                    .forFolder(folder.getId().getId().toString(), user.getId());
            if (Result.hasSucceeded(assignedMinimalAccessRoles)) {
              return entry(
                      folder.getId().getId(),
                      DataFetcherResult.<Set<AssignedAccessRoleGraphQlView>>newResult()
                              .localContext(folder)
                              .data(assignedMinimalAccessRoles.get().stream()
                                      .map(AssignedAccessRoleGraphQlView::from)
                                      .collect(Collectors.toSet()))
                              .build());
            }
          }
          // Null marks a folder with no result and is filtered out before collecting, so it never
          // reaches toMap.
          return null;
        })
        .filter(Objects::nonNull)
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)),
      executor);
  }
}
