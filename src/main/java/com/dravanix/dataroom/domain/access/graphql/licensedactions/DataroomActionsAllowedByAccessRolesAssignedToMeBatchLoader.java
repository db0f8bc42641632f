/*
 * Batch-resolves, for the logged-in user, which dataroom actions their assigned roles allow in
 * each requested dataroom. `load` reads the user from the loader environment and fetches the
 * datarooms for the requested UUIDs. It then fetches the user's role sets for the datarooms that
 * were found, all on the calling thread. Only the per-dataroom evaluation runs on the executor.
 * That step tests every `DataroomActionName` against each role set and keys the result by dataroom
 * UUID. Requested ids that match no dataroom, or where the user holds no roles, get no entry, so
 * the data loader yields null for them.
 */
package com.dravanix.dataroom.domain.access.graphql.licensedactions;

import static java.util.concurrent.CompletableFuture.supplyAsync;
import static java.util.stream.Collectors.toSet;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletionStage;

import org.dataloader.BatchLoaderEnvironment;
import org.dataloader.MappedBatchLoaderWithContext;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

@DgsDataLoader(name = "dataroomActionsAllowedByAccessRolesAssignedToMe")
public class DataroomActionsAllowedByAccessRolesAssignedToMeBatchLoader
        implements MappedBatchLoaderWithContext<UUID, LicensedActionsGraphQlView> {

    private final AssignedAccessRoles assignedAccessRoles;
    private final Datarooms datarooms;
    private final AsyncTaskExecutor executor;

    public DataroomActionsAllowedByAccessRolesAssignedToMeBatchLoader(
            AssignedAccessRoles assignedAccessRoles,
            Datarooms datarooms,
            @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor
    ) {
        this.assignedAccessRoles = assignedAccessRoles;
        this.datarooms = datarooms;
        this.executor = executor;
    }

    @Override
    public CompletionStage<Map<UUID, LicensedActionsGraphQlView>> load(Set<UUID> keys, BatchLoaderEnvironment batchLoaderEnvironment) {
        // A batch loader has no field-level fetching environment, so the user is taken from the
        // batch loader environment's context.
        SecutransferUser currentlyLoggedInUser = CurrentlyAuthenticatedGraphQlUser.from(batchLoaderEnvironment);
        // Unknown ids drop out here, because only datarooms that were actually found go on to the
        // role query.
        Set<Dataroom> retrievedDatarooms = new HashSet<>(datarooms.findByIdList(keys.stream().map(DataroomId::from).toList()));
        // A single query covers every found dataroom, instead of one query per key.
        Set<AssignedAccessRolesForUserInDataroom> accessRolesAssignedToMe = assignedAccessRoles.findAllForSecutransferUserForDatarooms(
                retrievedDatarooms.stream().map(Dataroom::getId).collect(toSet()),
                currentlyLoggedInUser.getId()
        );

        // The roles are already loaded when this is scheduled. The async task only evaluates them
        // and does no further I/O.
        return supplyAsync(() -> determineAllowedActionsPerDataroom(accessRolesAssignedToMe), executor);
    }

    /**
     * Builds one entry per role set by checking every dataroom action name against it. For
     * example, if the role set authorizes two of five action names, the entry holds exactly those
     * two names.
     */
    private static HashMap<UUID, LicensedActionsGraphQlView> determineAllowedActionsPerDataroom(
            Set<AssignedAccessRolesForUserInDataroom> accessRolesAssignedToMeForMultipleDatarooms
    ) {
        HashMap<UUID, LicensedActionsGraphQlView> allowedActionsPerDataroom = new HashMap<>();
        accessRolesAssignedToMeForMultipleDatarooms.forEach(
                dataroom -> {
                    Set<DataroomActionName> allowedActions = Arrays.stream(DataroomActionName.values())
                                                                   .map(actionName -> DataroomAction.of(actionName, dataroom.getInDataroom()))
                                                                   .filter(dataroom::isActionAuthorized)
                                                                   .map(DataroomAction::getName)
                                                                   .collect(toSet());
                    // The key is the role set's dataroom id, so a second role set for the same
                    // dataroom would overwrite the first. The second argument is always an empty
                    // set here.
                    allowedActionsPerDataroom.put(dataroom.getInDataroom().getId(), LicensedActionsGraphQlView.from(Set.copyOf(allowedActions), Set.of()));
                }
        );
        return allowedActionsPerDataroom;
    }

}
