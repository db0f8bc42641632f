/*
 * Batch-loads the access roles assigned to the signed-in user in each requested dataroom, keyed by
 * dataroom UUID. The user is read from the loader environment on the calling thread. Then a single
 * repository query covering all requested datarooms runs on the injected executor. The results are
 * grouped per dataroom into GraphQL views that include every assigned role, not only the direct
 * ones.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.graphql;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.HashMap;
import java.util.HashSet;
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

@DgsDataLoader(name = "accessRolesAssignedToMeInDatarooms")
@Deprecated(since = "4.39.0", forRemoval = true)
public class AccessRolesAssignedToMeBatchLoader implements MappedBatchLoaderWithContext<UUID, Set<AssignedAccessRoleGraphQlView>> {

    private final AssignedAccessRoles assignedAccessRoles;
    private final AsyncTaskExecutor executor;

    public AccessRolesAssignedToMeBatchLoader(
            AssignedAccessRoles assignedAccessRoles,
            @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor
    ) {
        this.assignedAccessRoles = assignedAccessRoles;
        this.executor = executor;
    }

    @Override
    public CompletionStage<Map<UUID, Set<AssignedAccessRoleGraphQlView>>> load(Set<UUID> keys, BatchLoaderEnvironment batchLoaderEnvironment) {
        // Resolved on the calling thread, before the work moves to the executor.
        SecutransferUser secutransferUser = CurrentlyAuthenticatedGraphQlUser.from(batchLoaderEnvironment);

        return CompletableFuture.supplyAsync(() -> {
            Set<DataroomId> dataroomIds = keys.stream().map(DataroomId::from).collect(Collectors.toSet());

            // One query covers every key in the batch, instead of one query per dataroom.
            Set<AssignedAccessRolesForUserInDataroom> byDataroom = assignedAccessRoles.findAllForSecutransferUserForDatarooms(
                    dataroomIds,
                    secutransferUser.getId()
            );

            // Datarooms without any role record get no entry, and a mapped batch loader then
            // resolves those keys to null.
            Map<UUID, Set<AssignedAccessRoleGraphQlView>> collect = new HashMap<>();
            byDataroom.forEach(pAssignedAccessRolesForUserInDataroom -> {
                // Using getOrDefault and then put merges views when several lookup results share a
                // dataroom id. For example, two results for dataroom A that hold one role each end
                // up as one set of two views.
                Set<AssignedAccessRoleGraphQlView> addedRoles = collect.getOrDefault(pAssignedAccessRolesForUserInDataroom.getInDataroom().getId(), new HashSet<>());
                addedRoles.addAll(pAssignedAccessRolesForUserInDataroom.getAccessRolesAssignedToUserForDataroom()
                        .stream()
                        .map(a -> AssignedAccessRoleGraphQlView.from(a, true))
                        .collect(Collectors.toSet()));
                collect.put(pAssignedAccessRolesForUserInDataroom.getInDataroom().getId(), addedRoles);
            });

            return collect;
        }, executor);
    }
}
