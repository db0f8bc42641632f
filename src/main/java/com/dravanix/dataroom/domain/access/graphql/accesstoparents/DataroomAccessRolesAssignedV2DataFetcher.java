/*
 * Resolves the accessRolesAssignedV2 field of a Dataroom by passing the parent's id to the
 * dataroomAccessRolesAssignedV2 DataLoader, so permission checks and role listing are batched
 * across datarooms.
 */
package com.dravanix.dataroom.domain.access.graphql.accesstoparents;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.dataroom.graphql.DataroomGraphQlView;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.RequiredArgsConstructor;

import org.dataloader.DataLoader;

@DgsComponent
@RequiredArgsConstructor
public class DataroomAccessRolesAssignedV2DataFetcher {
    @DgsData(parentType = "Dataroom", field = "accessRolesAssignedV2")
    public CompletableFuture<Set<AssignedAccessRoleGraphQlView>> accessRolesAssignedV2(DgsDataFetchingEnvironment fetchingEnvironment) {
        var dataroomGraphQlView = fetchingEnvironment.<DataroomGraphQlView>getSource();

        DataLoader<UUID, Set<AssignedAccessRoleGraphQlView>> accessRoleByIdDataLoader = fetchingEnvironment.getDataLoader("dataroomAccessRolesAssignedV2");
        // The id is parsed without prior validation, and UUID.fromString throws
        // IllegalArgumentException for a malformed value. A dataroom the loader leaves out of its
        // map resolves to null.
        return accessRoleByIdDataLoader.load(UUID.fromString(dataroomGraphQlView.getId()));
    }
}
