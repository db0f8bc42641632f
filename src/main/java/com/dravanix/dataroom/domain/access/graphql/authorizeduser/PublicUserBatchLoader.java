/*
 * Batch-loads public user views keyed by user UUID for the data loader registered under `NAME`.
 * `load` turns the whole requested id set into one `SecuPasses` query, runs it on the qualified
 * DGS executor, and maps each found pass to its user's UUID.
 */
package com.dravanix.dataroom.domain.access.graphql.authorizeduser;

import com.dravanix.e2ee.domain.secupass.graphql.PublicUserGraphQlView;
import com.dravanix.e2ee.domain.secupass.model.SecuPasses;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import org.dataloader.MappedBatchLoader;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

@DgsDataLoader(name = PublicUserBatchLoader.NAME)
public class PublicUserBatchLoader implements MappedBatchLoader<UUID, PublicUserGraphQlView> {

    public static final String NAME = "publicViewOfAuthorizedUserBatchLoader";

    private final SecuPasses secuPasses;
    private final AsyncTaskExecutor executor;

    public PublicUserBatchLoader(SecuPasses secuPasses, @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor) {
        this.secuPasses = secuPasses;
        this.executor = executor;
    }

    @Override
    public CompletionStage<Map<UUID, PublicUserGraphQlView>> load(Set<UUID> userIds) {
        // The query runs on `executor`, not on the calling thread. A requested UUID with no pass
        // gets no map entry, so the data loader resolves that key to null.
        return CompletableFuture.supplyAsync(() -> {
            return secuPasses.findByUserUuids(userIds.stream().toList())
                             .stream()
                             .filter(Objects::nonNull)
                             .collect(Collectors.toMap(secuPass -> secuPass.getSecutransferUserId().getId(),
                                                       PublicUserGraphQlView::from));
        }, executor);
    }
}
