/*
 * Batch-loads the encrypted file keys of the currently authenticated user for a set of files and
 * returns them keyed by file UUID. load resolves the user from the batch environment on the
 * calling thread. It then runs getUserFileEncryptedKeyGraphQlViewHashMap on the DGS async
 * executor, which converts the UUIDs to FileIds, queries UserFileEncryptedKeys once for all of
 * them and maps each result to a GraphQL view.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.e2ee.domain.files.graphql.UserFileEncryptedKeyGraphQlView;
import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKeys;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import org.dataloader.BatchLoaderEnvironment;
import org.dataloader.MappedBatchLoaderWithContext;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

@DgsDataLoader(name = "userFileEncryptedKeyOfCurrentlyAuthenticatedUserDataLoader")
public class UserFileEncryptedKeyOfCurrentlyAuthenticatedUserDataLoader implements MappedBatchLoaderWithContext<UUID, UserFileEncryptedKeyGraphQlView> {

    private final UserFileEncryptedKeys userFileEncryptedKeys;
    /**
     * The "dgsAsyncTaskExecutor" bean that runs the key lookup off the calling thread.
     */
    private final AsyncTaskExecutor executor;

    public UserFileEncryptedKeyOfCurrentlyAuthenticatedUserDataLoader(final UserFileEncryptedKeys userFileEncryptedKeys, @Qualifier("dgsAsyncTaskExecutor") final AsyncTaskExecutor executor) {
        this.userFileEncryptedKeys = userFileEncryptedKeys;
        this.executor = executor;
    }

    HashMap<UUID, UserFileEncryptedKeyGraphQlView> getUserFileEncryptedKeyGraphQlViewHashMap(Set<UUID> fileUuids, SecutransferUser currentlyLoggedInUser) {
        final var userFileEncryptedKeyGraphQlViewHashMap = new HashMap<UUID, UserFileEncryptedKeyGraphQlView>();
        // An empty key set skips the query and returns an empty map.
        if (fileUuids.isEmpty()) {
            return userFileEncryptedKeyGraphQlViewHashMap;
        }
        final var fileIds = fileUuids.stream().map(FileId::from).collect(Collectors.toSet());
        // Files for which the user has no key are absent from the map, so a mapped batch loader
        // yields null for those keys.
        userFileEncryptedKeys.findAllBy(currentlyLoggedInUser.getId(), fileIds).forEach(userFileEncryptedKey -> {
            final var userFileEncryptedKeyGraphQlDto = UserFileEncryptedKeyGraphQlView.from(userFileEncryptedKey);
            // Entries are keyed by the file id taken from the view, not by the requested UUID; a
            // second key for the same file replaces the first.
            userFileEncryptedKeyGraphQlViewHashMap.put(userFileEncryptedKeyGraphQlDto.getFileId(), userFileEncryptedKeyGraphQlDto);
        });
        return userFileEncryptedKeyGraphQlViewHashMap;
    }

    @Override
    public CompletionStage<Map<UUID, UserFileEncryptedKeyGraphQlView>> load(Set<UUID> fileUuids, BatchLoaderEnvironment batchLoaderEnvironment) {
        // Resolved before the async hop, so the worker thread needs only the captured user and not
        // the batch environment.
        final var currentlyLoggedInUser = CurrentlyAuthenticatedGraphQlUser.from(batchLoaderEnvironment);
        return CompletableFuture.supplyAsync(() -> getUserFileEncryptedKeyGraphQlViewHashMap(fileUuids, currentlyLoggedInUser), executor);
    }
}
