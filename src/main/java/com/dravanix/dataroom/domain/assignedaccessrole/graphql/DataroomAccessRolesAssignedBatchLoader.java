/*
 * Batch-loads the access roles the signed-in user may see for each requested dataroom, choosing
 * per dataroom between a full and a minimal listing. A user allowed LIST_ASSIGNED_ACCESS_ROLES
 * gets granted and pending roles as views. Otherwise, or if that listing fails, a user allowed
 * SHARE_FILES gets the minimal granted roles. Datarooms where neither applies are left out of the
 * map. All work for a batch runs on the injected executor, after the user has been read from the
 * environment.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.graphql;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ContextAllowanceChecker;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListAssignedAccessRolesForDataroomService;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListMinimalAssignedAccessRolesService;
import com.dravanix.dataroom.domain.assignedaccessrole.application.MinimalAssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsDataLoader;

import io.vavr.Tuple2;
import io.vavr.control.Either;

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

@DgsDataLoader(name = "dataroomAccessRolesAssigned")
@Deprecated(since = "4.39.0", forRemoval = true)
public class DataroomAccessRolesAssignedBatchLoader implements MappedBatchLoaderWithContext<UUID, Set<AssignedAccessRoleGraphQlView>> {

    private final ListAssignedAccessRolesForDataroomService listAssignedAccessRolesForDataroomService;
    private final ListMinimalAssignedAccessRolesService listMinimalAssignedAccessRolesService;
    private final ContextAllowanceChecker contextAllowanceChecker;
    private final AsyncTaskExecutor executor;

    public DataroomAccessRolesAssignedBatchLoader(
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
        SecutransferUser secutransferUser = CurrentlyAuthenticatedGraphQlUser.from(batchLoaderEnvironment);
        return CompletableFuture.supplyAsync(() -> {
            Map<UUID, Set<AssignedAccessRoleGraphQlView>> result = keys.stream()
                    .map(DataroomId::from)
                    .map(dataroomId -> {
                        // Permission is checked per dataroom, so one batch can mix full, minimal
                        // and omitted results.
                        if (contextAllowanceChecker.isAllowedInContextForUser(DataroomAction.of(DataroomActionName.LIST_ASSIGNED_ACCESS_ROLES, dataroomId), secutransferUser.getId())) {
                            Either<AssignedAccessRoleError, Tuple2<Stream<AssignedAccessRole>, Stream<PendingAssignedAccessRole>>> assignedAccessRoles = listAssignedAccessRolesForDataroomService.listAssignedAccessRolesForDataroom(
                                    dataroomId.getId().toString(),
                                    secutransferUser.getId()
                            );

                            // A failed full listing is not returned as an error; control falls
                            // through to the minimal check below.
                            if (Result.hasSucceeded(assignedAccessRoles)) {
                                // Both streams of the tuple are mapped to views and then
                                // concatenated, so granted and pending roles end up in one set.
                                return Map.entry(dataroomId.getId(), assignedAccessRoles.get()
                                        .map(r -> r.map(assignedAccessRole -> AssignedAccessRoleGraphQlView.from(assignedAccessRole, true)),
                                                pa -> pa.map(pendingAssignedAccessRole -> AssignedAccessRoleGraphQlView.from(pendingAssignedAccessRole, true)))
                                        .apply(Stream::concat).collect(Collectors.toSet()));
                            }
                        }

                        // Reached when the full listing was not allowed or did not succeed. For
                        // example, a user with only SHARE_FILES permission gets the minimal
                        // listing here.
                        if (contextAllowanceChecker.isAllowedInContextForUser(DataroomAction.of(DataroomActionName.SHARE_FILES, dataroomId), secutransferUser.getId())) {
                            Either<AssignedAccessRoleError, Set<MinimalAssignedAccessRole>> minimalAssignedAccessRoles = listMinimalAssignedAccessRolesService.forDataroom(
                                    dataroomId.getId().toString(),
                                    secutransferUser.getId()
                            );

                            if (Result.hasSucceeded(minimalAssignedAccessRoles)) {
                                return Map.entry(dataroomId.getId(), minimalAssignedAccessRoles.get()
                                        .stream()
                                        .map(AssignedAccessRoleGraphQlView::from)
                                        .collect(Collectors.toSet()));
                            }
                        }

                        // Null marks a dataroom with no permitted or successful listing. It is
                        // filtered out below, so that key is absent and resolves to null for
                        // whoever requested it from the loader.
                        return null;
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            return result;
        }, executor);
    }
}
