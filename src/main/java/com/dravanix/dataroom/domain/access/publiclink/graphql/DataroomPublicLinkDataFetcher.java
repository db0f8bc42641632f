/*
 * Resolves publicLink on Dataroom. With the release flag off, it reports not publicly shared
 * without touching the loader. Otherwise it hands the dataroom id to the dataroom batch loader, so
 * all datarooms in one response share a single token query.
 */
package com.dravanix.dataroom.domain.access.publiclink.graphql;

import com.dravanix.config.resolver.ReleaseFlagResolver;
import com.dravanix.dataroom.domain.dataroom.graphql.DataroomGraphQlView;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.AllArgsConstructor;

@DgsComponent
@AllArgsConstructor
public class DataroomPublicLinkDataFetcher {

    private final ReleaseFlagResolver releaseFlagResolver;

    @DgsData(parentType = "Dataroom", field = "publicLink")
    public CompletableFuture<PublicLinkGraphQlView> publicLink(DgsDataFetchingEnvironment fetchingEnvironment) {
        // Here a disabled flag yields a default value instead of an error, so queries that select
        // this field keep working.
        if (!releaseFlagResolver.isReleaseFlagEnabled("dravanix.releaseFlags.dataroom.publicLinkSharing.enabled")) {
            // feature disabled: report every dataroom as not publicly shared
            return CompletableFuture.completedFuture(PublicLinkGraphQlView.NOT_PUBLICLY_SHARED);
        }

        // The source is the parent Dataroom view; its id is parsed with UUID.fromString, and a
        // malformed id throws before anything is queued.
        DataroomGraphQlView dataroomView = fetchingEnvironment.getSource();
        return fetchingEnvironment.<UUID, PublicLinkGraphQlView>getDataLoader(DataroomPublicLinkBatchLoader.NAME)
                .load(UUID.fromString(dataroomView.getId()));
    }
}
