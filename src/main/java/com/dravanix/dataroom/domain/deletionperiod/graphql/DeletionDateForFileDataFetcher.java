/*
 * Resolves the deletionDate field of each DataroomContentItem in a GraphQL response. It validates
 * the item's id and queues it on the batching loader named deletionDateForFilesDataLoader, which
 * gathers ids from many items and completes each future with a date in epoch milliseconds or null.
 */
package com.dravanix.dataroom.domain.deletionperiod.graphql;

import static com.dravanix.domain.commons.model.Result.getFailure;
import static com.dravanix.domain.commons.model.Result.hasFailed;

import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationErrorCode;
import com.dravanix.dataroom.domain.dataroomcontent.model.ContentId;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentItemGraphQlView;
import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.RequiredArgsConstructor;

@DgsComponent
@RequiredArgsConstructor
public class DeletionDateForFileDataFetcher {

  @DgsData(parentType = "DataroomContentItem")
  public CompletableFuture<Long> deletionDate(DgsDataFetchingEnvironment dfeFileView) {
    DataroomContentItemGraphQlView dataroomContentItemGraphQlView =
        dfeFileView.getSource();
    // If ContentId.from rejects the id, the field fails with CONTENT_ID_IS_NOT_VALID before
    // anything is queued.
    var validateResult = ContentId.from(dataroomContentItemGraphQlView.getId());
    if (hasFailed(validateResult)) {
      throw ValidationErrorsException.from(
          DataroomValidationErrorCode.CONTENT_ID_IS_NOT_VALID.getErrorCode(),
          getFailure(validateResult));
    }
    // This name must match the @DgsDataLoader name. load only queues the UUID, and the future
    // completes when the batch runs.
    return dfeFileView.<UUID, Long>getDataLoader("deletionDateForFilesDataLoader").load(validateResult.get().getId());
  }
}
