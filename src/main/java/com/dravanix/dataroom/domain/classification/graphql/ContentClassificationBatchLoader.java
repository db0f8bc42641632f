/*
 * Resolves classifications for many content ids in one call, so the GraphQL classification field
 * of many items can be batched. DataLoader collects the keys requested during a query and passes
 * them to load as a set. The lookup runs off the request thread on the injected executor, and the
 * future yields a map from each content id to its classification id.
 */
package com.dravanix.dataroom.domain.classification.graphql;

import com.dravanix.dataroom.domain.classification.application.FindContentClassificationService;
import com.dravanix.dataroom.domain.classification.model.ClassificationContentId;
import com.dravanix.dataroom.domain.classification.model.ClassificationId;
import com.dravanix.dataroom.domain.classification.model.ContentClassification;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import org.dataloader.MappedBatchLoader;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

@DgsDataLoader(name = "contentClassificationLoader")
public class ContentClassificationBatchLoader implements MappedBatchLoader<ClassificationContentId, ClassificationId> {
    private final FindContentClassificationService findContentClassificationService;
    private final AsyncTaskExecutor executor;

    public ContentClassificationBatchLoader(FindContentClassificationService findContentClassificationService,
                                            @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor) {
        this.findContentClassificationService = findContentClassificationService;
        this.executor = executor;
    }

    @Override
    public CompletionStage<Map<ClassificationContentId, ClassificationId>> load(Set<ClassificationContentId> contentIds) {
        // Ids with no stored classification are absent from the map, and DataLoader hands back
        // null for those keys. A content id returned twice makes toMap throw, so the future
        // completes exceptionally.
        return CompletableFuture.supplyAsync(
                () ->  findContentClassificationService
                        .getClassificationByContentIds(contentIds)
                        .stream()
                        .collect(Collectors.toMap(ContentClassification::contentId, ContentClassification::classificationId)),
                executor);
    }
}
