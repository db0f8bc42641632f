/*
 * Batch-loads file versions for many content items in one GraphQL request. For each key it calls
 * LoadFileVersions with the current user and a page derived from the key context, wraps the
 * outcome in a FileVersionResult, and returns the filled map through the async executor. Per-key
 * failures become error results instead of failing the whole batch.
 */
package com.dravanix.dataroom.domain.file.graphql.fileversion;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentItemGraphQlView;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.pagination.PageInputGraphQlPage;
import com.dravanix.dataroom.domain.file.application.fileversion.LoadFileVersions;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.dataloader.BatchLoaderEnvironment;
import org.dataloader.MappedBatchLoaderWithContext;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;
import org.springframework.data.domain.Pageable;

@DgsDataLoader(name = FileVersionsDataLoader.NAME)
public class FileVersionsDataLoader implements MappedBatchLoaderWithContext<DataroomContentItemGraphQlView, FileVersionResult> {
    public static final String NAME = "fileVersions";
    private final LoadFileVersions loadFileVersions;
    private final AsyncTaskExecutor executor;

    public FileVersionsDataLoader(LoadFileVersions loadFileVersions, @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor) {
        this.loadFileVersions = loadFileVersions;
        this.executor = executor;
    }

    @Override
    public CompletionStage<Map<DataroomContentItemGraphQlView, FileVersionResult>> load(Set<DataroomContentItemGraphQlView> keys, BatchLoaderEnvironment environment) {
        // Only the first key's context is read, so every key in the batch is loaded with that same
        // page input.
        PageInputGraphQlPage pageInput = (PageInputGraphQlPage) environment.getKeyContextsList().get(0);
        // A null context means no paging; otherwise toPageable is given "fileVersion" along with
        // the page input.
        var pageable = pageInput != null ? pageInput.toPageable("fileVersion") : Pageable.unpaged();
        var user = CurrentlyAuthenticatedGraphQlUser.from(environment);
        var resultMap = new HashMap<DataroomContentItemGraphQlView, FileVersionResult>();
        keys.forEach(key -> {
            // Loading runs synchronously, one key at a time, on the thread calling load; the
            // executor below only completes the already built map.
            var fileVersionOfKey = loadFileVersions.getFileVersionsOfFile(key, user, pageable);
            if (fileVersionOfKey.isLeft()) {
                resultMap.put(key, FileVersionResult.ofError(fileVersionOfKey.getLeft()));
            } else {
                resultMap.put(key, FileVersionResult.ofFileVersions(fileVersionOfKey.get().stream().map(FileVersionGraphQlView::from).toList()));
            }
        });
        return CompletableFuture.supplyAsync(() -> resultMap, executor);
    }
}
