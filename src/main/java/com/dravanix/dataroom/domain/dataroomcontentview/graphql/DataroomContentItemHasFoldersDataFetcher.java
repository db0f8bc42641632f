/*
 * Resolves the hasFolders field of a DataroomContentItem by queuing the parent view in the batch
 * loader registered under its NAME; the returned future completes only after that loader
 * dispatches its batch.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

@DgsComponent
public class DataroomContentItemHasFoldersDataFetcher {

  @DgsData(parentType = "DataroomContentItem", field = "hasFolders")
  public CompletableFuture<Boolean> hasFolders(DgsDataFetchingEnvironment dfe) {
    DataroomContentItemGraphQlView source = dfe.getSource();
    DataLoader<DataroomContentItemGraphQlView, Boolean> dataLoader = dfe.getDataLoader(DataroomContentItemHasFoldersBatchLoader.NAME);
    return dataLoader.load(source);
  }
}
