/*
 * Resolves totalFileSize on DataroomContentItem objects, giving a summed file size only for
 * non-file items the requester is covered for. The item id is parsed into a FolderId and passed as
 * a one-element list to ContentService. The first returned detail supplies the size.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.dataroomcontent.application.ContentService;
import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

@DgsComponent
public class FolderTotalFileSizeDataFetcher {

    private final ContentService fileContentService;
    private final AsyncTaskExecutor executor;
    private final CoveredByRequestingUser coveredByRequestingUser;

    public FolderTotalFileSizeDataFetcher(ContentService fileContentService,
                                          @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor,
                                          CoveredByRequestingUser coveredByRequestingUser) {
        this.fileContentService = fileContentService;
        this.executor = executor;
        this.coveredByRequestingUser = coveredByRequestingUser;
    }

    @DgsData(parentType = "DataroomContentItem", field = "totalFileSize")
    public CompletableFuture<Long> totalFileSize(DgsDataFetchingEnvironment dfe) {

        // Because of the short-circuit in the check below, the coverage service is consulted only
        // for non-file items; files return null without it.
        DataroomContentItemGraphQlView dataroomContentItem = dfe.getSource();

        // Cover case of getting information for someone else
        if (dataroomContentItem.getType().equals(DataroomContentType.FILE) || !coveredByRequestingUser.isCovered(dfe, dataroomContentItem)) {
            // files don't have totalFileSize, others should not be able to see someone elses information
            return CompletableFuture.completedFuture(null);
        }

        // Every non-file type is treated as a folder id here; a malformed id makes UUID.fromString
        // throw IllegalArgumentException.
        var folderId = FolderId.from(UUID.fromString(dataroomContentItem.getId()));
        // The lookup itself runs on the resolver's thread; the executor only picks the value out
        // of the list.
        var filesDetails = fileContentService.getFilesDetailsForFolders(List.of(folderId));

        // No details yields 0 rather than null, so a covered folder with no files reports 0.
        return CompletableFuture.supplyAsync(() -> filesDetails.isEmpty() ? 0L : filesDetails.get(0).getTotalFileSize(), executor);
    }
}
