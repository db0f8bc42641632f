/*
 * Resolves the hasFolders field of a Dataroom by queueing its view into the
 * DataroomHasFoldersBatchLoader, so sibling datarooms in one response are answered in a single
 * batch.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

@DgsComponent
public class DataroomHasFoldersDataFetcher {

    @DgsData(parentType = "Dataroom", field = "hasFolders")
    public CompletableFuture<Boolean> hasFolders(final DgsDataFetchingEnvironment fetchingEnvironment) {
        // The source is the view returned by the parent resolver; the whole view, not just its id,
        // is the loader key.
        final DataroomGraphQlView source = fetchingEnvironment.getSource();
        final DataLoader<DataroomGraphQlView, Boolean> dataLoader = fetchingEnvironment.getDataLoader(DataroomHasFoldersBatchLoader.NAME);
        return dataLoader.load(source);
    }
    
}
