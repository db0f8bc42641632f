/*
 * DGS data loader that reports, for a batch of dataroom UUIDs, whether the current user has
 * group-derived access to each. The user is taken from the batch environment, the UUIDs are
 * wrapped as DataroomId values and passed to AssignedAccessRoles in one query, and the matching
 * ids are turned back into UUIDs for lookup. Every requested UUID receives a Boolean, false when
 * not in the query result. The lookup runs on the qualified dgsAsyncTaskExecutor.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import org.dataloader.BatchLoaderEnvironment;
import org.dataloader.MappedBatchLoaderWithContext;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

@DgsDataLoader(name = DataroomHasGroupDerivedAccessAssignedToCurrentUserBatchLoader.NAME)
public class DataroomHasGroupDerivedAccessAssignedToCurrentUserBatchLoader implements MappedBatchLoaderWithContext<UUID, Boolean> {
    public static final String NAME = "dataroomHasGroupDerivedAccessAssignedToCurrentUser";
    
    private final AssignedAccessRoles assignedAccessRoles;
    private final AsyncTaskExecutor executor;

    public DataroomHasGroupDerivedAccessAssignedToCurrentUserBatchLoader(final AssignedAccessRoles assignedAccessRoles,
            @Qualifier("dgsAsyncTaskExecutor") final AsyncTaskExecutor executor) {
        this.assignedAccessRoles = assignedAccessRoles;
        this.executor = executor;
    }

    @Override
    public CompletionStage<Map<UUID, Boolean>> load(final Set<UUID> keys,
            final BatchLoaderEnvironment batchLoaderEnvironment) {
        // The user is resolved once per batch, before the async task starts, and the same user id
        // is used for every key.
        final SecutransferUser user = CurrentlyAuthenticatedGraphQlUser.from(batchLoaderEnvironment);
        return CompletableFuture.supplyAsync(() -> {
            final var dataroomIds = keys.stream()
                    .map(DataroomId::from)
                    .collect(Collectors.toSet());
            // The query returns DataroomIds; unwrapping them to UUIDs lets the loop below test the
            // original keys directly.
            final var dataroomIdsWithAccess = assignedAccessRoles.findDataroomsWithGroupDerivedAccessForUser(dataroomIds, user.getId()).stream()
                    .map(DataroomId::getId)
                    .collect(Collectors.toSet());
            final Map<UUID, Boolean> result = new HashMap<>();
            // For keys {u1, u2} and a query result containing only u1, the map is u1→true,
            // u2→false.
            for (final var uuid : keys) {
                result.put(uuid, dataroomIdsWithAccess.contains(uuid));
            }
            return result;
        }, executor);
    }
}
