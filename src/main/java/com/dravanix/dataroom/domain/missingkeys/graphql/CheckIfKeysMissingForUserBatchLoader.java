/*
 * Batches the per-role "are keys missing" checks of one GraphQL request into a single call to
 * CheckIfKeysMissingForUserBatchProcessor. DGS registers the loader under NAME, and
 * MissingKeysForUserDataFetcher fetches it by that name and queues one AccessRoleForKeyCheck per
 * role. The data loader then hands every queued key to load as one set, and load runs the
 * processor on the injected executor rather than on the calling thread.
 */
package com.dravanix.dataroom.domain.missingkeys.graphql;

import com.dravanix.dataroom.domain.missingkeys.application.CheckIfKeysMissingForUserBatchProcessor;
import com.dravanix.dataroom.domain.missingkeys.model.AccessRoleForKeyCheck;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.dataloader.BatchLoaderEnvironment;
import org.dataloader.MappedBatchLoaderWithContext;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

@DgsDataLoader(name = CheckIfKeysMissingForUserBatchLoader.NAME)
public class CheckIfKeysMissingForUserBatchLoader implements MappedBatchLoaderWithContext<AccessRoleForKeyCheck, Boolean> {

    public static final String NAME = "checkIfKeysMissingForUserBatchLoader";
    private final CheckIfKeysMissingForUserBatchProcessor checkIfKeysMissingForUserBatchProcessor;
    private final AsyncTaskExecutor executor;

    public CheckIfKeysMissingForUserBatchLoader(
            CheckIfKeysMissingForUserBatchProcessor checkIfKeysMissingForUserBatchProcessor,
            @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor
    ) {
        this.checkIfKeysMissingForUserBatchProcessor = checkIfKeysMissingForUserBatchProcessor;
        this.executor = executor;
    }

    @Override
    public CompletionStage<Map<AccessRoleForKeyCheck, Boolean>> load(
            Set<AccessRoleForKeyCheck> accessRoles,
            BatchLoaderEnvironment batchLoaderEnvironment
    ) {
        // The processor's map must be keyed by the same AccessRoleForKeyCheck values it received,
        // because the mapped loader matches results to callers by key; a key absent from the map
        // resolves to null for its caller.
        return CompletableFuture.supplyAsync(
                () -> checkIfKeysMissingForUserBatchProcessor.process(accessRoles),
                executor
        );
    }
}
