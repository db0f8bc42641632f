/*
 * Resolves the totalFileSize field of a Dataroom GraphQL object, and returns null unless the
 * requesting user is covered for that dataroom. The parent view's string id is parsed into a
 * DataroomId and checked by CoveredByRequestingUser. It is then passed as a one-element list to
 * ContentService, and the first returned detail supplies the size.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.dataroom.graphql.DataroomGraphQlView;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.application.ContentService;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

@DgsComponent
public class DataroomTotalFileSizeDataFetcher {

    private final ContentService fileContentService;
    private final AsyncTaskExecutor executor;
    private final CoveredByRequestingUser coveredByRequestingUser;

    public DataroomTotalFileSizeDataFetcher(ContentService fileContentService,
                                            @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor,
                                            CoveredByRequestingUser coveredByRequestingUser) {
        this.fileContentService = fileContentService;
        this.executor = executor;
        this.coveredByRequestingUser = coveredByRequestingUser;
    }

    @DgsData(parentType = "Dataroom", field = "totalFileSize")
    public CompletableFuture<Long> totalFileSize(DgsDataFetchingEnvironment dfe) {

        DataroomGraphQlView dataroom = dfe.getSource();

        // UUID.fromString throws IllegalArgumentException if the view's id is not a valid UUID.
        var dataroomId = DataroomId.from(UUID.fromString(dataroom.getId()));

        // Cover case of getting information for someone else
        final boolean isCovered = coveredByRequestingUser.isCovered(dfe, dataroomId);

        // A requester who is not covered gets an already-completed future holding null, so the
        // field resolves to null rather than to a number.
        if (!isCovered) {
            return CompletableFuture.completedFuture(null);
        }

        // The lookup runs here on the resolver's thread; only reading the size out of the list is
        // handed to the executor below.
        var filesDetails = fileContentService.getFileDetailsForDatarooms(List.of(dataroomId));

        // An empty result gives 0; otherwise only the first entry is read, because a single
        // dataroom was requested.
        return CompletableFuture.supplyAsync(() -> filesDetails.isEmpty() ? 0L : filesDetails.get(0).getTotalFileSize(), executor);
    }
}
