/*
 * Resolves the accessRolesAssignedV2 field of a Folder through the folderAccessRolesAssignedV2
 * DataLoader, keyed by the parent folder's UUID.
 */
package com.dravanix.dataroom.domain.access.graphql.accesstoparents;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.folder.graphql.FolderGraphQlView;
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
public class FolderAccessRolesAssignedV2DataFetcher {
    @DgsData(parentType = "Folder", field = "accessRolesAssignedV2")
    public CompletableFuture<Set<AssignedAccessRoleGraphQlView>> accessRolesAssignedV2(DgsDataFetchingEnvironment fetchingEnvironment) {
        var folderGraphQlView = fetchingEnvironment.<FolderGraphQlView>getSource();

        // The loader's values are DataFetcherResult-wrapped sets while this variable is typed as
        // plain sets. graphql-java unwraps a DataFetcherResult that a fetcher's future completes
        // with and applies its local context to the child fields.
        DataLoader<UUID, Set<AssignedAccessRoleGraphQlView>> accessRoleByIdDataLoader = fetchingEnvironment.getDataLoader("folderAccessRolesAssignedV2");
        return accessRoleByIdDataLoader.load(UUID.fromString(folderGraphQlView.getId()));
    }
}
