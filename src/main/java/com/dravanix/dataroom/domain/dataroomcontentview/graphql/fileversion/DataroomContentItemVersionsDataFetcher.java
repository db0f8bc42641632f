/*
 * Resolves the fileVersions field of a dataroom content item. It passes the item and its requested
 * page to the "fileVersions" data loader and unwraps the batched FileVersionResult. A reported
 * error becomes a GraphQL error instead of a list.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql.fileversion;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentItemGraphQlView;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.pagination.PageInputGraphQlPage;
import com.dravanix.dataroom.domain.file.graphql.fileversion.FileVersionGraphQlView;
import com.dravanix.dataroom.domain.file.graphql.fileversion.FileVersionResult;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.InputArgument;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import lombok.NoArgsConstructor;

@DgsComponent
@NoArgsConstructor
public class DataroomContentItemVersionsDataFetcher {

    @DgsData(parentType = "DataroomContentItem")
    public CompletableFuture<List<FileVersionGraphQlView>> fileVersions(final DgsDataFetchingEnvironment dgsDataFetchingEnvironment, @InputArgument(name = "fileVersionPage") final PageInputGraphQlPage fileVersionPage) {
        CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        final var dataroomContentItemGraphQlView = (DataroomContentItemGraphQlView) dgsDataFetchingEnvironment.getSource();
        // A missing source item resolves to null without queuing a loader key.
        if (dataroomContentItemGraphQlView == null) {
            return CompletableFuture.completedFuture(null);
        }
        final var dataLoader = dgsDataFetchingEnvironment.<DataroomContentItemGraphQlView, FileVersionResult>getDataLoader("fileVersions");
        // The whole item is the loader key and the page input travels as that key's context, so
        // each item in a batch can ask for a different page.
        return dataLoader.load(dataroomContentItemGraphQlView, fileVersionPage).thenApply(fileVersionResult -> {
            if (fileVersionResult.hasError()) {
                // Throwing inside thenApply completes the returned future exceptionally, so the
                // field fails with the error's reason and no versions are returned.
                throw DomainErrorException.from(fileVersionResult.error().getReason());
            }
            return fileVersionResult.fileVersions();
        });
    }
}
