/*
 * Serves the dataroomContentItemV2 query by identifying the calling user from the fetching
 * environment and asking DataroomContentItemService for the item with the given id and optional
 * type. A failed Either becomes a thrown DomainErrorException carrying its error code, so GraphQL
 * reports an error rather than a null item. A successful Either is mapped to a
 * DataroomContentItemGraphQlView.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.dataroomcontentview.application.DataroomContentItemService;
import com.dravanix.dataroom.domain.dataroomcontentview.infrastructure.DataroomContentItemEntity;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.model.ErrorCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.control.Either;

import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.log4j.Log4j2;

@AllArgsConstructor
@DgsComponent
@Log4j2
public class DataroomContentItemV2GraphQlService {

  private final DataroomContentItemService dataroomContentItemService;

  @DgsQuery(field = "dataroomContentItemV2")
  public DataroomContentItemGraphQlView dataroomContentItem(DgsDataFetchingEnvironment dfe,
                                                            @NonNull @InputArgument(name = "id") UUID id,
                                                            @InputArgument(name = "type") DataroomContentType type) {

    SecutransferUser currentUser = CurrentlyAuthenticatedGraphQlUser.from(dfe);

    // An omitted type argument arrives as null and is passed on to the service as an empty
    // Optional.
    Optional<DataroomContentType> optionalType = Optional.ofNullable(type);
    Either<ErrorCode, DataroomContentItemEntity> result = Either.narrow(this.dataroomContentItemService.getDataroomContentItem(id, optionalType, currentUser));

    if (Result.hasFailed(result)) {
      throw DomainErrorException.from(Result.getFailure(result));
    }

    DataroomContentItemEntity dataroomContentItemEntity = Result.getSuccess(result);
    return DataroomContentItemGraphQlView.from(dataroomContentItemEntity);
  }
}
