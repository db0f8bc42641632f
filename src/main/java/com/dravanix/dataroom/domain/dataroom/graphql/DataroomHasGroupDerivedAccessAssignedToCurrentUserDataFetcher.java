/*
 * Resolves the hasGroupDerivedAccessAssignedToMe field of a Dataroom by handing the parent view's
 * id, as a UUID, to the batch loader registered under its NAME.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

@DgsComponent
public class DataroomHasGroupDerivedAccessAssignedToCurrentUserDataFetcher {
    
    @DgsData(parentType = "Dataroom", field = "hasGroupDerivedAccessAssignedToMe")
    public CompletableFuture<Boolean> hasGroupDerivedAccessAssignedToCurrentUser(final DgsDataFetchingEnvironment env) {
        final DataroomGraphQlView source = env.getSource();
        final DataLoader<UUID, Boolean> dataLoader = env.getDataLoader(DataroomHasGroupDerivedAccessAssignedToCurrentUserBatchLoader.NAME);
        // UUID.fromString throws IllegalArgumentException if the view's id is not in UUID form,
        // failing this field before the loader is reached.
        return dataLoader.load(UUID.fromString(source.getId()));
    }
    
}
