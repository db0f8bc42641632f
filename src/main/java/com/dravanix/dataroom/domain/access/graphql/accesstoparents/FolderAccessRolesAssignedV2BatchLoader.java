/*
 * Batch loader for the DataLoader named folderAccessRolesAssignedV2, which collects the access
 * roles assigned in folders. Each key is first loaded through Folders, then a two-step permission
 * rule is applied. Users allowed to list assigned roles get full views of active and pending
 * roles; otherwise, users allowed to share files get the minimal listing, and folders meeting
 * neither condition are left out. Each result is wrapped in a DataFetcherResult that carries the
 * loaded folder, and all work runs on the DGS executor.
 */
package com.dravanix.dataroom.domain.access.graphql.accesstoparents;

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
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.dataloader.BatchLoaderEnvironment;
import org.dataloader.MappedBatchLoaderWithContext;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

/**
 * Values are DataFetcherResult rather than bare sets so the folder found during batching goes
 * along as localContext, which graphql-java passes to the child fields of this one.
 */
@DgsDataLoader(name = "folderAccessRolesAssignedV2")
public class FolderAccessRolesAssignedV2BatchLoader
        implements MappedBatchLoaderWithContext<UUID, DataFetcherResult<Set<AssignedAccessRoleGraphQlView>>> {
    /**
     * Turns each key into a folder entity, which the permission checks need before anything else
     * can run.
     */
    private final Folders folders;
    private final ListAssignedAccessRolesForFolderService listAssignedAccessRolesForFolderService;
    private final ListMinimalAssignedAccessRolesService listMinimalAssignedAccessRolesService;
    private final ContextAllowanceChecker contextAllowanceChecker;
    private final AsyncTaskExecutor executor;

    public FolderAccessRolesAssignedV2BatchLoader(
            Folders folders,
            ListAssignedAccessRolesForFolderService listAssignedAccessRolesForFolderService,
            ListMinimalAssignedAccessRolesService listMinimalAssignedAccessRolesService,
            ContextAllowanceChecker contextAllowanceChecker,
            @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor
    ) {
        this.folders = folders;
        this.listAssignedAccessRolesForFolderService = listAssignedAccessRolesForFolderService;
        this.listMinimalAssignedAccessRolesService = listMinimalAssignedAccessRolesService;
        this.contextAllowanceChecker = contextAllowanceChecker;
        this.executor = executor;
    }

    @Override
    public CompletionStage<Map<UUID, DataFetcherResult<Set<AssignedAccessRoleGraphQlView>>>> load(Set<UUID> keys, BatchLoaderEnvironment environment) {
        // Resolved once per batch, outside the async task, and used by every check and listing
        // call below.
        var currentlyAuthenticatedUser = CurrentlyAuthenticatedGraphQlUser.from(environment);

        // Each UUID becomes a FolderId and is looked up; flatMap(Optional::stream) drops ids with
        // no folder, so an unknown folder gets no map entry and its key resolves to null.
        return CompletableFuture.supplyAsync(() -> keys.stream()
                .map(FolderId::from)
                .map(folders::findBy)
                .flatMap(Optional::stream)
                .map(folder -> {
                    // The permission check takes the loaded folder itself, not just its id, so the
                    // lookup above has to come first.
                    if (contextAllowanceChecker.isAllowedInContextForUser(FolderAction.of(FolderActionName.LIST_ASSIGNED_ACCESS_ROLES, folder), currentlyAuthenticatedUser.getId())) {
                        // folder.getId().getId() unwraps the FolderId to its UUID, which the
                        // service takes as a string. If the Result fails, control falls through to
                        // the share-files check below.
                        var assignedAccessRolesInFolderEither = listAssignedAccessRolesForFolderService.listAssignedAccessRolesForFolder(folder.getId().getId().toString(), currentlyAuthenticatedUser.getId());

                        if (Result.hasSucceeded(assignedAccessRolesInFolderEither)) {
                            // The key is the folder's own UUID, which DataLoader uses to match the
                            // result back to the requested key.
                            return Map.entry(folder.getId().getId(), DataFetcherResult.<Set<AssignedAccessRoleGraphQlView>>newResult()
                                    .localContext(folder)
                                    .data(
                                            assignedAccessRolesInFolderEither.get().map(
                                                            assignedAccessRoles -> assignedAccessRoles.map(assignedAccessRole -> AssignedAccessRoleGraphQlView.from(assignedAccessRole, false)),
                                                            pendingAssignedAccessRoles -> pendingAssignedAccessRoles.map(assignedAccessRole -> AssignedAccessRoleGraphQlView.from(assignedAccessRole, false))
                                                    )
                                                    .apply(Stream::concat)
                                                    .collect(Collectors.toSet())
                                    )
                                    .build()
                            );
                        }
                    }

                    // users who may only share files get the minimal view of the assigned roles
                    if (contextAllowanceChecker.isAllowedInContextForUser(FolderAction.of(FolderActionName.SHARE_FILES, folder), currentlyAuthenticatedUser.getId())) {
                        // The fallback uses the same minimal service as the dataroom loader, here
                        // through its folder variant, and maps with the one-argument view factory.
                        var assignedAccessRolesInFolderEither = listMinimalAssignedAccessRolesService.forFolder(folder.getId().getId().toString(), currentlyAuthenticatedUser.getId());

                        if (Result.hasSucceeded(assignedAccessRolesInFolderEither)) {
                            // This branch wraps its set with the same localContext as the full
                            // branch, so child fields get the folder whichever branch produced the
                            // data.
                            return Map.entry(folder.getId().getId(), DataFetcherResult.<Set<AssignedAccessRoleGraphQlView>>newResult()
                                    .localContext(folder)
                                    .data(
                                            assignedAccessRolesInFolderEither.get()
                                                    .stream()
                                                    .map(AssignedAccessRoleGraphQlView::from)
                                                    .collect(Collectors.toSet())
                                    )
                                    .build()
                            );
                        }
                    }

                    // null marks a folder with neither permission, or one where every attempted
                    // lookup failed. It is filtered out before Collectors.toMap, which throws on
                    // null values.
                    return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)), executor);
    }
}
