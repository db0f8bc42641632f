/*
 * Serves the dataroomContentChangedV2 subscription. It takes the authenticated user's id from the
 * request, asks the service for the stream of content changes under parents that user can access,
 * and turns each event into a GraphQL view.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroomcontentview.application.DataroomContentChanged;
import com.dravanix.dataroom.domain.dataroomcontentview.application.DataroomContentChangedForUserHasAccessToService;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsSubscription;

import java.util.function.Function;

import lombok.RequiredArgsConstructor;

import org.reactivestreams.Publisher;

@DgsComponent
@RequiredArgsConstructor
public class DataroomContentChangedGraphQlServiceV2 {

  private final DataroomContentChangedForUserHasAccessToService dataroomContentChangedService;

  @DgsSubscription(field = "dataroomContentChangedV2")
  public Publisher<DataroomContentChangedGraphQlView> dataroomContentChanged(
      DgsDataFetchingEnvironment dgsDataFetchingEnvironment) {

    // The user id is read once, at subscription time, and stays fixed for the life of the stream.
    SecutransferUserId id =
        CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment).getId();
    // Every event, whatever change it carries, is converted through
    // DataroomContentWasAddedGraphQlView.from.
    Function<DataroomContentChanged, DataroomContentChangedGraphQlView> function =
        DataroomContentWasAddedGraphQlView::from;
    return dataroomContentChangedService
        .dataroomContentChangedForParentUserHasAccessTo(id)
        .map(function);
  }
}
