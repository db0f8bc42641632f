/*
 * Resolves one dataroom's total file size: the parent view's id is parsed into a DataroomId, the
 * content service is queried for that dataroom alone, and the first row's total is returned as a
 * future on the injected executor.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.application.ContentService;
import com.dravanix.dataroom.domain.file.model.FilesDetail;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

/**
 * Resolves {@code Dataroom.totalFileSize} via {@link ContentService}.
 */
@DgsComponent
public class DataroomTotalFileSizeDataFetcher {

  private final ContentService fileContentService;
  private final AsyncTaskExecutor executor;

  public DataroomTotalFileSizeDataFetcher(
      ContentService fileContentService,
      @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor) {
    this.fileContentService = fileContentService;
    this.executor = executor;
  }

  @DgsData(parentType = "Dataroom", field = "totalFileSize")
  public CompletableFuture<Long> totalFileSize(DgsDataFetchingEnvironment dfe) {
    DataroomGraphQlView parent = dfe.getSource();
    // UUID.fromString throws IllegalArgumentException if the parent id is not a valid UUID.
    DataroomId dataroomId = DataroomId.from(UUID.fromString(parent.getId()));
    // This query runs on the calling thread; only reading the result is deferred to the executor.
    List<FilesDetail> rows = fileContentService.getFileDetailsForDatarooms(List.of(dataroomId));
    // No rows yields 0L; otherwise only the first row is read.
    return CompletableFuture.supplyAsync(
            () -> rows.isEmpty() ? 0L : rows.get(0).getTotalFileSize(), executor);
  }
}
