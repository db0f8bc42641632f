/*
 * Resolves the activities field of a DataroomContentItem in GraphQL. For file items it queues the
 * item's file version set id on the FileActivitiesDataLoader and passes the requested page as the
 * key context, so one batched lookup can serve many items. For any other content type the field
 * resolves to null without touching the loader.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql.fileactivity;

import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentItemGraphQlView;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.pagination.PageInputGraphQlPage;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.InputArgument;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.NoArgsConstructor;

import org.dataloader.DataLoader;

@DgsComponent
@NoArgsConstructor
public class FileActivitiesDataFetcher {

  @DgsData(parentType = "DataroomContentItem", field = "activities")
  public CompletableFuture<List<FileActivityGraphQlView>> fileActivities(
      DgsDataFetchingEnvironment dataFetchingEnvironment,
      @InputArgument(name = "fileActivityPage") PageInputGraphQlPage pageInfo) {
    DataroomContentItemGraphQlView parentDataroomContentItem =
        dataFetchingEnvironment.getSource();
    if (parentDataroomContentItem.getType() == DataroomContentType.FILE) {
      DataLoader<UUID, List<FileActivityGraphQlView>> dataLoader =
          dataFetchingEnvironment.getDataLoader(FileActivitiesDataLoader.NAME);
      // The page input is passed as the key context of this load; the loader reads it back from
      // the batch environment.
      return dataLoader.load(
          parentDataroomContentItem.getFileVersionInformation().getFileVersionSetId(), pageInfo);
    }
    // A completed future keeps the method asynchronous for non-file items while the field resolves
    // to null.
    return CompletableFuture.completedFuture(null);
  }
}
