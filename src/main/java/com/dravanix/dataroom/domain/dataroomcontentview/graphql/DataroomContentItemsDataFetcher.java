/*
 * Resolves a Dataroom's dataroomContentItems field by queuing the dataroom's id in the batch
 * loader named DataroomContentItemsBatchLoader.NAME. The query's filter is attached as key context
 * for that loader to read.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.dataroom.graphql.DataroomGraphQlView;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.InputArgument;

import java.util.concurrent.CompletableFuture;

import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.dataloader.DataLoader;

@NoArgsConstructor
@DgsComponent
public class DataroomContentItemsDataFetcher {

  @DgsData(parentType = "Dataroom", field = "dataroomContentItems")
  public CompletableFuture<DataroomContentGraphQlView> dataroomContentItems(DgsDataFetchingEnvironment dfe,
                                                                             @InputArgument(name = "dataroomContentFilter") DataroomContentGraphQlFilter contentFilter) {
    DataroomGraphQlView source = dfe.getSource();
    // A dataroom view with a blank id resolves to null at once and never enters the batch.
    if (StringUtils.isBlank(source.getId())) {
      return CompletableFuture.completedFuture(null);
    }
    // get throws when a non-blank id does not parse into a DataroomId.
    DataroomId dataroomId = DataroomId.from(source.getId()).get();

    DataLoader<DataroomId, DataroomContentGraphQlView> dataLoader = dfe.getDataLoader(DataroomContentItemsBatchLoader.NAME);
    return dataLoader.load(dataroomId, contentFilter);
  }
}
