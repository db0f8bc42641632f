/*
 * Batch loader for the DataLoader named accessRolesAssignedToMeInDataroomsV2, which collects the
 * roles assigned to the authenticated user in many datarooms with one repository query. It
 * receives the dataroom UUIDs gathered during one GraphQL request and resolves the user from the
 * batch environment. On the DGS executor it fetches all matching assignments at once, then groups
 * the role views by dataroom id.
 */
package com.dravanix.dataroom.domain.access.graphql.accesstoparents;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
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

@DgsDataLoader(name = "accessRolesAssignedToMeInDataroomsV2")
public class AccessRolesAssignedToMeV2BatchLoader
        implements MappedBatchLoaderWithContext<UUID, Set<AssignedAccessRoleGraphQlView>> {
    private final AssignedAccessRoles assignedAccessRoles;
    /**
     * Executor qualified as dgsAsyncTaskExecutor; the repository query runs on it rather than on
     * the thread that dispatched the batch.
     */
    private final AsyncTaskExecutor executor;

    public AccessRolesAssignedToMeV2BatchLoader(
            AssignedAccessRoles assignedAccessRoles,
            @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor
    ) {
        this.assignedAccessRoles = assignedAccessRoles;
        this.executor = executor;
    }

    @Override
    public CompletionStage<Map<UUID, Set<AssignedAccessRoleGraphQlView>>> load(Set<UUID> keys, BatchLoaderEnvironment batchLoaderEnvironment) {
        // Resolved before supplyAsync, so the async task only captures the user value and not the
        // batch environment.
        var currentlyAuthenticatedUser = CurrentlyAuthenticatedGraphQlUser.from(batchLoaderEnvironment);

        return CompletableFuture.supplyAsync(() -> {
            var dataroomIds = keys.stream()
                    .map(DataroomId::from)
                    .collect(Collectors.toSet());

            // One query covers every requested dataroom for this user, instead of one query per
            // dataroom.
            var assignedAccessRolesForDatarooms = assignedAccessRoles.findAllForSecutransferUserForDatarooms(dataroomIds, currentlyAuthenticatedUser.getId());

            var result = new HashMap<UUID, Set<AssignedAccessRoleGraphQlView>>();

            assignedAccessRolesForDatarooms.forEach(assignedAccessRolesForUserInDataroom -> {
                // Several returned entries can belong to the same dataroom, so the set already
                // built for that id is reused and extended. getOrDefault gives a fresh set only
                // the first time. For example, entries {r1} and {r2} for dataroom A end as A →
                // {r1, r2}.
                var assignedRolesInDataroom = result.getOrDefault(assignedAccessRolesForUserInDataroom.getInDataroom().getId(), new HashSet<AssignedAccessRoleGraphQlView>());

                assignedRolesInDataroom.addAll(assignedAccessRolesForUserInDataroom.getAccessRolesAssignedToUserForDataroom()
                        .stream()
                        .map(assignedAccessRole -> AssignedAccessRoleGraphQlView.from(assignedAccessRole, false))
                        .collect(Collectors.toSet()));

                // The put is needed for a fresh set from getOrDefault, which is not in the map
                // yet; for an existing set it stores the same instance again.
                result.put(assignedAccessRolesForUserInDataroom.getInDataroom().getId(), assignedRolesInDataroom);
            });
            // A dataroom where the user holds no roles gets no key here, so DataLoader resolves
            // that key to null rather than to an empty set.
            return result;
        }, executor);
    }
}
