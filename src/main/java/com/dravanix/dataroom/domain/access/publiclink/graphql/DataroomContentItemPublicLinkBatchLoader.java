/*
 * Batches the publicLink field for dataroom content items. Keys are grouped by dataroom, and the
 * folder-visibility service is called once per dataroom with that dataroom's folder ids and the
 * current user. Each item is then mapped to a view built from the visibility found for its id. The
 * work runs on the DGS async executor. The data fetcher puts only folder items that carry a
 * dataroom id into this loader.
 */
package com.dravanix.dataroom.domain.access.publiclink.graphql;

import com.dravanix.dataroom.domain.access.publiclink.application.FolderPublicLinkVisibility;
import com.dravanix.dataroom.domain.access.publiclink.application.ResolveFolderPublicLinksService;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentItemGraphQlView;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.dataloader.BatchLoaderEnvironment;
import org.dataloader.MappedBatchLoaderWithContext;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

@DgsDataLoader(name = DataroomContentItemPublicLinkBatchLoader.NAME)
public class DataroomContentItemPublicLinkBatchLoader implements MappedBatchLoaderWithContext<@NotNull DataroomContentItemGraphQlView, PublicLinkGraphQlView> {

    /**
     * The data fetcher looks the loader up by this name, so the annotation and the lookup must
     * keep using this constant.
     */
    public static final String NAME = "DataroomContentItemPublicLinkBatchLoader";

    private final ResolveFolderPublicLinksService resolveFolderPublicLinksService;
    private final AsyncTaskExecutor executor;

    public DataroomContentItemPublicLinkBatchLoader(ResolveFolderPublicLinksService resolveFolderPublicLinksService,
                                                    @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor) {
        this.resolveFolderPublicLinksService = resolveFolderPublicLinksService;
        this.executor = executor;
    }

    @Override
    public @NotNull CompletionStage<Map<DataroomContentItemGraphQlView, PublicLinkGraphQlView>> load(@NotNull Set<DataroomContentItemGraphQlView> keys, @NotNull BatchLoaderEnvironment environment) {
        // The user is read from the batch environment on the calling thread, and the async task
        // below only uses this captured value.
        SecutransferUser currentUser = CurrentlyAuthenticatedGraphQlUser.from(environment);
        return CompletableFuture.supplyAsync(() -> {
            // Grouping decides the number of service calls. For example, folders A and B in
            // dataroom D1 and folder C in D2 give two calls: D1 with {A, B} and D2 with {C}. A
            // malformed dataroom id makes UUID.fromString throw, which fails the whole batch's
            // future.
            Map<UUID, List<DataroomContentItemGraphQlView>> viewsByDataroom = keys.stream().collect(Collectors.groupingBy(k -> UUID.fromString(k.getDataroomId())));
            Map<DataroomContentItemGraphQlView, PublicLinkGraphQlView> result = new HashMap<>();

            // Each view falls into exactly one group, so the per-group maps never overlap and
            // putAll loses nothing.
            viewsByDataroom.forEach((dataroomId, group) -> result.putAll(resolveForDataroomGroup(dataroomId, group, currentUser.getId())));

            return result;
        }, executor);
    }

    /**
     * Resolves one dataroom's views with a single service call and returns one entry per view.
     */
    private Map<DataroomContentItemGraphQlView, PublicLinkGraphQlView> resolveForDataroomGroup(UUID dataroomId,
                                                                                               List<DataroomContentItemGraphQlView> viewsInDataroom,
                                                                                               SecutransferUserId currentUser) {
        // Collecting into a Set collapses views that share a folder id into one requested id.
        Set<FolderId> requestedFolderIds = viewsInDataroom.stream()
                .map(v -> FolderId.from(UUID.fromString(v.getId())))
                .collect(Collectors.toSet());

        // The returned map is keyed by the raw folder UUID, which is why the lookup below parses
        // the view id again instead of using FolderId.
        Map<UUID, FolderPublicLinkVisibility> visibilities = resolveFolderPublicLinksService.resolveFor(
                DataroomId.from(dataroomId),
                requestedFolderIds,
                currentUser
        );

        // The views come from the loader's key Set, so toMap sees no duplicate keys. A folder
        // missing from visibilities passes null into PublicLinkGraphQlView.from.
        return viewsInDataroom.stream().collect(Collectors.toMap(
                Function.identity(),
                view -> PublicLinkGraphQlView.from(visibilities.get(UUID.fromString(view.getId())))
        ));
    }
}
