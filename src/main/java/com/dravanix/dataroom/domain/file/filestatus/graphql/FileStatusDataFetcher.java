/*
 * Resolves the status field of dataroom content items. File items are handed to the file status
 * data loader, so the statuses for all items in one request are fetched together.
 */
package com.dravanix.dataroom.domain.file.filestatus.graphql;

import static com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType.FILE;

import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentItemGraphQlView;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.concurrent.CompletableFuture;

@DgsComponent
public class FileStatusDataFetcher {

    @DgsData(parentType = "DataroomContentItem", field = "status")
    public CompletableFuture<FileStatusGraphQlView> getFileStatus(DgsDataFetchingEnvironment dfe) {
        DataroomContentItemGraphQlView source = dfe.getSource();

        // Items that are not files have no status and resolve to null without touching the loader.
        if (FILE.equals(source.getType()))
            return dfe.<DataroomContentItemGraphQlView, FileStatusGraphQlView>getDataLoader(FileStatusDataLoader.NAME).load(source);

        return CompletableFuture.completedFuture(null);
    }

}
