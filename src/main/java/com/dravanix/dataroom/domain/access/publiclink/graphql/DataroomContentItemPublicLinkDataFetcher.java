/*
 * Resolves publicLink on DataroomContentItem. With the release flag off, every item reports not
 * publicly shared. Non-folder items get null. A folder without a dataroom id is reported as not
 * shared. Any other folder is queued on the content-item batch loader, so all folders in one
 * request are resolved together once the DataLoader dispatches.
 */
package com.dravanix.dataroom.domain.access.publiclink.graphql;

import com.dravanix.config.resolver.ReleaseFlagResolver;
import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentItemGraphQlView;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.concurrent.CompletableFuture;

import lombok.AllArgsConstructor;

@DgsComponent
@AllArgsConstructor
public class DataroomContentItemPublicLinkDataFetcher {

    private final ReleaseFlagResolver releaseFlagResolver;

    @DgsData(parentType = "DataroomContentItem")
    public CompletableFuture<PublicLinkGraphQlView> publicLink(DgsDataFetchingEnvironment fetchingEnvironment) {
        if (!releaseFlagResolver.isReleaseFlagEnabled("dravanix.releaseFlags.dataroom.publicLinkSharing.enabled")) {
            // feature disabled: report every item as not publicly shared
            return CompletableFuture.completedFuture(PublicLinkGraphQlView.NOT_PUBLICLY_SHARED);
        }

        DataroomContentItemGraphQlView dataroomContentItemView = fetchingEnvironment.getSource();
        // Non-folder items return null, so the field is empty, which differs from the
        // NOT_PUBLICLY_SHARED value used elsewhere.
        if (dataroomContentItemView != null && dataroomContentItemView.getType() != DataroomContentType.FOLDER) {
            return CompletableFuture.completedFuture(null);
        }
        // This guard matters because the batch loader parses the dataroom id with UUID.fromString
        // and groups keys by it.
        if (dataroomContentItemView != null && dataroomContentItemView.getDataroomId() == null) {
            // without a dataroom id the item cannot be resolved, treat it as not publicly shared
            return CompletableFuture.completedFuture(PublicLinkGraphQlView.NOT_PUBLICLY_SHARED);
        }

        // The returned future stays pending until the DataLoader dispatches its batch; the view
        // object itself is the key.
        return fetchingEnvironment.<DataroomContentItemGraphQlView, PublicLinkGraphQlView>getDataLoader(DataroomContentItemPublicLinkBatchLoader.NAME)
                .load(dataroomContentItemView);
    }
}
