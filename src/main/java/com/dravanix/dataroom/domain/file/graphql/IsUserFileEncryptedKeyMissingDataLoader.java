/*
 * Batch-loads, for each assigned access role view, whether its authorised user lacks encrypted
 * file keys in that role's dataroom, so GraphQL resolvers share one loader per request batch. load
 * hands the key set to process on another thread, and process asks the service once per key and
 * collects a key-to-Boolean map. A failed result is handed to
 * FileGraphQlExceptionUtil.throwException, and any exception raised inside process completes the
 * returned future exceptionally for the whole batch.
 */
package com.dravanix.dataroom.domain.file.graphql;

import com.dravanix.dataroom.domain.assignedaccessrole.graphql.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.file.application.IsUserFileEncryptedKeyMissingForUserService;
import com.dravanix.domain.commons.model.Result;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import lombok.AllArgsConstructor;

import org.dataloader.BatchLoaderEnvironment;
import org.dataloader.MappedBatchLoaderWithContext;

@AllArgsConstructor
@DgsDataLoader(name = "isUserFileEncryptedKeyMissingDataLoader")
public class IsUserFileEncryptedKeyMissingDataLoader implements MappedBatchLoaderWithContext<AssignedAccessRoleGraphQlView, Boolean> {
    private final IsUserFileEncryptedKeyMissingForUserService isUserFileEncryptedKeyMissingForUserService;

    @Override
    public CompletionStage<Map<AssignedAccessRoleGraphQlView, Boolean>> load(Set<AssignedAccessRoleGraphQlView> input, BatchLoaderEnvironment environment) {
        // supplyAsync without an executor runs process on ForkJoinPool.commonPool(), so the
        // service call happens off the calling thread.
        return CompletableFuture.supplyAsync(() -> this.process(input));
    }

    Map<AssignedAccessRoleGraphQlView, Boolean> process(Set<AssignedAccessRoleGraphQlView> keys) {
        // A HashMap keeps no order, which is fine here because a mapped batch loader matches
        // results to keys by equality, not position.
        final var keysOrdered = new HashMap<AssignedAccessRoleGraphQlView, Boolean>();
        keys.forEach(key -> {
            // One service call per key, using the role's dataroom, authorised user id and pending
            // flag; ten keys in a batch mean ten calls.
            final var isUserFileEncryptedKeyMissing = isUserFileEncryptedKeyMissingForUserService.
                    checkIfUserMissesUserFileEncryptedKeys(key.getForDataroom(), key.getAuthorisedUserId(), key.isPending());
            if (Result.hasFailed(isUserFileEncryptedKeyMissing)) {
                FileGraphQlExceptionUtil.throwException(Result.getFailure(isUserFileEncryptedKeyMissing));
            }

            keysOrdered.put(key, Result.getSuccess(isUserFileEncryptedKeyMissing));
        });
        return keysOrdered;
    }
}
