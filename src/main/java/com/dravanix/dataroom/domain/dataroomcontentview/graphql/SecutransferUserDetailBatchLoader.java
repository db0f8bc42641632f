/*
 * Batch-loads display details for users by UUID under the loader name NAME, so fields that need a
 * user's name and email are resolved with one service call per batch. The whole load runs on the
 * DGS executor. Keys become SecutransferUserIds, SecutransferUserDetailService returns the
 * details, and each detail becomes a view keyed by its own id.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.user.domain.user.application.SecutransferUserDetailService;
import com.dravanix.user.domain.user.graphql.SecutransferUserDisplayNameGraphQlView;
import com.dravanix.user.domain.user.model.SecutransferUserDetail;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import org.dataloader.MappedBatchLoader;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

@DgsDataLoader(name = SecutransferUserDetailBatchLoader.NAME)
public class SecutransferUserDetailBatchLoader implements
        MappedBatchLoader<UUID, SecutransferUserDisplayNameGraphQlView> {

    /**
     * Public so fetchers can look up the loader by this constant instead of repeating the string.
     */
    public static final String NAME = "secutransferUserDetail";

    private final SecutransferUserDetailService secutransferUserDetailService;
    private final AsyncTaskExecutor executor;

    public SecutransferUserDetailBatchLoader(
            SecutransferUserDetailService secutransferUserDetailService,
            @Qualifier("dgsAsyncTaskExecutor")
            AsyncTaskExecutor executor
    ) {
        this.secutransferUserDetailService = secutransferUserDetailService;
        this.executor = executor;
    }

    @Override
    public CompletionStage<Map<UUID, SecutransferUserDisplayNameGraphQlView>> load(Set<UUID> keys) {

        return CompletableFuture.supplyAsync(() -> {
            Set<SecutransferUserId> userIds = keys.stream().map(SecutransferUserId::from).collect(Collectors.toSet());

            // Ids the service does not return get no entry, so their loads complete with null.
            Map<SecutransferUserId, SecutransferUserDetail> userDetails = secutransferUserDetailService.getUserDetails(userIds);

            // The map key comes from each detail's own id, not from the requested key;
            // Collectors.toMap throws IllegalStateException if two details share an id.
            return userDetails.values().stream()
                    .collect(Collectors.toMap(key -> key.id().getId(), SecutransferUserDetailBatchLoader::toView));
        }, executor);
    }

    /**
     * Passes the id, full name and email through to the view unchanged.
     */
    private static SecutransferUserDisplayNameGraphQlView toView(SecutransferUserDetail secutransferUserDetail) {
        return SecutransferUserDisplayNameGraphQlView.from(
                secutransferUserDetail.id(),
                secutransferUserDetail.fullName(),
                secutransferUserDetail.email()
                    );
    }
}
