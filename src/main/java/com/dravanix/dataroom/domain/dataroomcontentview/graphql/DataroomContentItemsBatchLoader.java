/*
 * Loads one page of dataroom content for each DataroomId that DataroomContentItemsDataFetcher
 * enqueues, returning a map from id to view. The user and the key contexts are read on the
 * calling thread and then captured by a task on the dgsAsyncTaskExecutor. That task reads each
 * dataroom's paging, type and name and calls
 * ListContentFromDataroomOnWhichIHaveAccessService once per dataroom.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentValidationError;
import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.dataroomcontentview.application.ListContentFromDataroomOnWhichIHaveAccessService;
import com.dravanix.dataroom.domain.dataroomcontentview.infrastructure.DataroomContentEntity;
import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.dataloader.BatchLoaderEnvironment;
import org.dataloader.MappedBatchLoaderWithContext;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;
import org.springframework.data.domain.Pageable;

@DgsDataLoader(name = DataroomContentItemsBatchLoader.NAME)
public class DataroomContentItemsBatchLoader implements MappedBatchLoaderWithContext<DataroomId, DataroomContentGraphQlView> {

  public static final String NAME = "dataroomContentItems";

  private final ListContentFromDataroomOnWhichIHaveAccessService listContentInDataroom;

  private final AsyncTaskExecutor executor;

  public DataroomContentItemsBatchLoader(ListContentFromDataroomOnWhichIHaveAccessService listContentInDataroom,
                                          @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor) {
    this.listContentInDataroom = listContentInDataroom;
    this.executor = executor;
  }

  public CompletionStage<Map<DataroomId, DataroomContentGraphQlView>> load(Set<DataroomId> dataroomIds, BatchLoaderEnvironment environment) {
    SecutransferUser currentUser = CurrentlyAuthenticatedGraphQlUser.from(environment);
    // Each dataroom's key context sets its own paging, type and name. Each load must therefore
    // pass a DataroomContentGraphQlFilter as its context.
    Map<Object, Object> keyContexts = environment.getKeyContexts();

    return CompletableFuture.supplyAsync(() -> retrieveDataroomItems(keyContexts, dataroomIds, currentUser), executor);
  }

  private HashMap<DataroomId, DataroomContentGraphQlView> retrieveDataroomItems(Map<Object, Object> keyContexts,
                                                                                Set<DataroomId> dataroomIds,
                                                                                SecutransferUser currentUser) {
    var dataroomIdsToResults = new HashMap<DataroomId, DataroomContentGraphQlView>();

    // Datarooms are queried one after another inside the single task, so a batch of n ids makes n
    // service calls on one thread.
    dataroomIds.forEach(dataroomId -> {
      DataroomContentGraphQlFilter filter = (DataroomContentGraphQlFilter) keyContexts.get(dataroomId);
      DataroomContentGraphQlPage page = filter.getPage();
      // The Pageable is built from this dataroom's filter page and its sort field.
      Pageable pageable = page.toPageable(page.sort().getSortBy());
      Optional<DataroomContentType> contentType = Optional.ofNullable(filter.getType());
      Optional<String> contentName = Optional.ofNullable(filter.getName());
      DataroomContentEntity dataroomContentEntity = this.listContentInDataroom
          .listContentFromDataroomOnWhichIHaveAccess(pageable, dataroomId.getId().toString(), currentUser.getId(), contentType, contentName)
          .getOrElseThrow(reason -> createValidationErrorsException(
              DataroomContentValidationError.from(reason, DefaultArgumentNameCode.DATAROOM, ValidationErrorCode.INVALID)));
      // The final flag is true only when the pageable's offset is positive, so a request starting
      // at offset 0 gets false.
      dataroomIdsToResults.put(dataroomId, DataroomContentGraphQlView.from(dataroomId.getId(), dataroomContentEntity, pageable.getPageNumber(), pageable.getOffset() > 0));
    });

    return dataroomIdsToResults;
  }

  private ValidationErrorsException createValidationErrorsException(DataroomContentValidationError validationError) {
    // The exception carries the reason's error code along with the argument-level errors, which
    // are built with the DATAROOM argument name and the INVALID code.
    var errorCode = validationError.getReason().getErrorCode();
    return ValidationErrorsException.from(errorCode, validationError.getArgumentRelatedValidationErrors());
  }
}
