/*
 * Resolves Dataroom.accessRolesAssigned by handing the parent dataroom's id to the
 * dataroomAccessRolesAssigned data loader, so sibling datarooms in one query are fetched in one
 * batch.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.graphql;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.dataroom.graphql.DataroomGraphQlView;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

@Log4j2
@DgsComponent
@NoArgsConstructor
@Deprecated(since = "4.39.0", forRemoval = true)
public class DataroomAccessRolesAssignedDataFetcher {

    @DgsData(parentType = "Dataroom", field = "accessRolesAssigned")
    public CompletableFuture<Set<AssignedAccessRoleGraphQlView>> accessRolesAssigned(DgsDataFetchingEnvironment dfe) {
        // computeIfAbsent on the GraphQL context runs the logging function only when the key is
        // absent, so the warning is logged once per context however many datarooms resolve this
        // field.
        dfe.getGraphQlContext().computeIfAbsent("deprecation-logged:Dataroom.accessRolesAssigned", k -> {
            log.warn("Deprecated field Dataroom.accessRolesAssigned was used. This log message is used to identify if we can safely remove it.");
            return Boolean.TRUE;
        });
        DataroomGraphQlView source = dfe.getSource();
        // The loader name must match the one registered by DataroomAccessRolesAssignedBatchLoader;
        // an id that is not a valid UUID makes UUID.fromString throw.
        return dfe.<UUID, Set<AssignedAccessRoleGraphQlView>>getDataLoader("dataroomAccessRolesAssigned").load(UUID.fromString(source.getId()));
    }
}
