/*
 * Batch loader for the DataLoader named dataroomAccessRolesAssignedV2, which finds the access
 * roles assigned in each requested dataroom as the authenticated user may see them. For each
 * dataroom it first asks ContextAllowanceChecker whether the user may list assigned roles; if so,
 * it returns full views of both active and pending roles. If that permission is missing or the
 * listing fails, it falls back to the minimal listing, which requires the share-files permission.
 * Datarooms that pass neither check are left out of the result map. All of this runs in one task
 * on the DGS executor.
 */
package com.dravanix.dataroom.domain.access.graphql.accesstoparents;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ContextAllowanceChecker;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListAssignedAccessRolesForDataroomService;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListMinimalAssignedAccessRolesService;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.Result;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.Map;
import java.util.Objects;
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

@DgsDataLoader(name = "dataroomAccessRolesAssignedV2")
public class DataroomAccessRolesAssignedV2BatchLoader
        implements MappedBatchLoaderWithContext<UUID, Set<AssignedAccessRoleGraphQlView>> {
    /**
     * Full listing, used only when the user may list assigned roles in the dataroom.
     */
    private final ListAssignedAccessRolesForDataroomService listAssignedAccessRolesForDataroomService;
    /**
     * Reduced listing, used as the fallback for users who may share files.
     */
    private final ListMinimalAssignedAccessRolesService listMinimalAssignedAccessRolesService;
    /**
     * Decides for each dataroom which of the two listings the user gets, if any.
     */
    private final ContextAllowanceChecker contextAllowanceChecker;
    private final AsyncTaskExecutor executor;

    public DataroomAccessRolesAssignedV2BatchLoader(
            ListAssignedAccessRolesForDataroomService listAssignedAccessRolesForDataroomService,
            ListMinimalAssignedAccessRolesService listMinimalAssignedAccessRolesService,
            ContextAllowanceChecker contextAllowanceChecker,
            @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor
    ) {
        this.listAssignedAccessRolesForDataroomService = listAssignedAccessRolesForDataroomService;
        this.listMinimalAssignedAccessRolesService = listMinimalAssignedAccessRolesService;
        this.contextAllowanceChecker = contextAllowanceChecker;
        this.executor = executor;
    }

    @Override
    public CompletionStage<Map<UUID, Set<AssignedAccessRoleGraphQlView>>> load(Set<UUID> keys, BatchLoaderEnvironment batchLoaderEnvironment) {
        // Resolved once per batch, outside the async task, and shared by every permission check
        // and listing call below.
        var currentlyAuthenticatedUser = CurrentlyAuthenticatedGraphQlUser.from(batchLoaderEnvironment);

        // Datarooms are processed one after another inside a single async task, and each key's
        // outcome depends only on its own checks.
        return CompletableFuture.supplyAsync(() -> keys.stream()
                .map(DataroomId::from)
                .map(dataroomId -> {
                    // If the permission is granted but the service returns a failure, this branch
                    // does not return. Control falls through to the share-files check, so the
                    // dataroom can still get the minimal view.
                    if (contextAllowanceChecker.isAllowedInContextForUser(DataroomAction.of(DataroomActionName.LIST_ASSIGNED_ACCESS_ROLES, dataroomId), currentlyAuthenticatedUser.getId())) {
                        // The service takes the dataroom id as a string together with the user id
                        // and returns a Result. Its success value is unwrapped only after
                        // hasSucceeded has been checked.
                        var assignedAccessRolesInDataroomEither = listAssignedAccessRolesForDataroomService.listAssignedAccessRolesForDataroom(dataroomId.getId().toString(), currentlyAuthenticatedUser.getId());

                        if (Result.hasSucceeded(assignedAccessRolesInDataroomEither)) {
                            // The success value is a pair whose halves are mapped separately into
                            // views with the flag false. Stream::concat then merges the two halves
                            // into one stream, and toSet collapses equal views, so active and
                            // pending roles come back as one flat set.
                            return Map.entry(dataroomId.getId(),
                                    assignedAccessRolesInDataroomEither.get().map(
                                                    assignedAccessRoles -> assignedAccessRoles.map(assignedAccessRole -> AssignedAccessRoleGraphQlView.from(assignedAccessRole, false)),
                                                    pendingAssignedAccessRole -> pendingAssignedAccessRole.map(assignedAccessRole -> AssignedAccessRoleGraphQlView.from(assignedAccessRole, false))
                                            )
                                            .apply(Stream::concat)
                                            .collect(Collectors.toSet())
                            );
                        }
                    }

                    // users who may only share files get the minimal view of the assigned roles
                    if (contextAllowanceChecker.isAllowedInContextForUser(DataroomAction.of(DataroomActionName.SHARE_FILES, dataroomId), currentlyAuthenticatedUser.getId())) {
                        // The minimal service returns a plain collection, which is mapped with the
                        // one-argument AssignedAccessRoleGraphQlView.from instead of the
                        // two-argument form used above.
                        var assignedAccessRolesInDataroomEither = listMinimalAssignedAccessRolesService.forDataroom(dataroomId.getId().toString(), currentlyAuthenticatedUser.getId());

                        if (Result.hasSucceeded(assignedAccessRolesInDataroomEither)) {
                            return Map.entry(dataroomId.getId(),
                                    assignedAccessRolesInDataroomEither.get()
                                            .stream()
                                            .map(AssignedAccessRoleGraphQlView::from)
                                            .collect(Collectors.toSet())
                            );
                        }
                    }

                    // null marks a dataroom with neither permission, or one where every attempted
                    // lookup failed. It is filtered out before Collectors.toMap, which throws on
                    // null values, and DataLoader then resolves that key to null.
                    return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)), executor);
    }
}
