/*
 * Resolves the activities field of a dataroom content item through the batched activities loader,
 * keyed by the item's file version set id with the page argument as key context, so activities for
 * many items in one response are fetched in one batch. Items that are not files resolve to null at
 * once, without touching the loader.
 */
package com.dravanix.dataroom.domain.activity.graphql;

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

import lombok.AllArgsConstructor;

@DgsComponent
@AllArgsConstructor
public class FileActivitiesDataFetcher {

    @DgsData(parentType = "DataroomContentItem", field = "activities")
    public CompletableFuture<List<FileActivityGraphQlView>> fileActivities(DgsDataFetchingEnvironment dfe, @InputArgument(name = "fileActivityPage") PageInputGraphQlPage fileActivityPage) {
        var arg = dfe.<DataroomContentItemGraphQlView>getSource();
        if (arg.getType() != DataroomContentType.FILE) {
            return CompletableFuture.completedFuture(null);
        }
        return dfe.<UUID, List<FileActivityGraphQlView>>getDataLoader(FileActivitiesDataLoader.NAME).load(arg.getFileVersionInformation().getFileVersionSetId(), fileActivityPage);
    }
}
