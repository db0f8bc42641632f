/*
 * Resolves Folder.encrypted from the owning dataroom's isEncrypted flag. The dataroom is loaded
 * through the shared "datarooms" data loader, so many folders in one request need only one batched
 * dataroom lookup.
 */
package com.dravanix.dataroom.domain.folder.graphql;

import com.dravanix.dataroom.domain.dataroom.graphql.DataroomGraphQlView;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.RequiredArgsConstructor;

@DgsComponent
@RequiredArgsConstructor
public class FolderEncryptedDataFetcher {
  @DgsData(parentType = "Folder")
  public CompletableFuture<Boolean> encrypted(DgsDataFetchingEnvironment fetchingEnvironment) {
    FolderGraphQlView folder = fetchingEnvironment.getSource();
    // Without a dataroom id the field resolves to null at once and the loader is never called.
    if (folder.getDataroomId() == null) {
      return CompletableFuture.completedFuture(null);
    }

    return fetchingEnvironment
      .<UUID, DataroomGraphQlView>getDataLoader("datarooms")
      .load(UUID.fromString(folder.getDataroomId()))
      .thenApply(DataroomGraphQlView::isEncrypted);
  }
}
