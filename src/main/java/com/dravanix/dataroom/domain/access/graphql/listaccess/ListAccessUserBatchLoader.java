/*
 * Batch loader registered under NAME. It turns the user UUIDs collected during one GraphQL
 * execution into user views with a single findDetailsById call. That call runs on the
 * dgsAsyncTaskExecutor instead of the requesting thread. As a MappedBatchLoader it returns a map,
 * so any requested id the user store does not return is absent from the map and resolves to null
 * for its caller.
 */
package com.dravanix.dataroom.domain.access.graphql.listaccess;

import com.dravanix.user.domain.user.graphql.SecutransferUserGraphQlView;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;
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

@DgsDataLoader(name = ListAccessUserBatchLoader.NAME)
public class ListAccessUserBatchLoader implements MappedBatchLoader<UUID, SecutransferUserGraphQlView> {
    /**
     * ListAccessGraphQlService fetches the loader by this constant, which keeps the registration
     * name and the lookup name identical.
     */
    public static final String NAME = "listAccessUser";

    private final SecutransferUsers secutransferUsers;
    private final AsyncTaskExecutor executor;

    public ListAccessUserBatchLoader(SecutransferUsers secutransferUsers,
                                     @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor) {
        this.secutransferUsers = secutransferUsers;
        this.executor = executor;
    }

    @Override
    public CompletionStage<Map<UUID, SecutransferUserGraphQlView>> load(Set<UUID> keys) {
        return CompletableFuture.supplyAsync(() -> {
            Set<SecutransferUserId> ids = keys.stream()
                    .map(SecutransferUserId::from)
                    .collect(Collectors.toSet());
            // Map keys are taken from each returned user's own id, not from the requested keys. A
            // caller receives its value only because that id equals the UUID it passed in.
            return secutransferUsers.findDetailsById(ids)
                    .values()
                    .stream()
                    .collect(Collectors.toMap(u -> u.id().getId(), SecutransferUserGraphQlView::from));
        }, executor);
    }
}
