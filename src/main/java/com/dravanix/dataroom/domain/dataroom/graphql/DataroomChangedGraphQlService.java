/*
 * Serves the dataroomChanged subscription: it identifies the authenticated user from the fetching
 * environment, asks DataroomChangedEventBridgeService for a Flux of DataroomChanged events for
 * that user's id, and maps each event to a DataroomChangedGraphQlView as it is emitted.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import static com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser.from;

import com.dravanix.dataroom.domain.dataroom.application.DataroomChanged;
import com.dravanix.dataroom.domain.dataroom.application.DataroomChangedEventBridgeService;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsSubscription;

import lombok.AllArgsConstructor;

import org.reactivestreams.Publisher;

import reactor.core.publisher.Flux;

@AllArgsConstructor
@DgsComponent
public class DataroomChangedGraphQlService {
  private final DataroomChangedEventBridgeService renameDataroomEventBridgeService;

  @DgsSubscription(field = "dataroomChanged")
  public Publisher<DataroomChangedGraphQlView> dataroomChanged(DgsDataFetchingEnvironment dgsDataFetchingEnvironment) {
    var user = from(dgsDataFetchingEnvironment);
    // Only the user id is passed; which events reach this stream is decided inside the service.
    var dataroomChangedForUserWithAccess = renameDataroomEventBridgeService.renameDataroomIfUserHasAccess(user.getId());

    return convertRenameDataroomWithAccessWrapperToGraphQlView(dataroomChangedForUserWithAccess);
  }

  private Publisher<DataroomChangedGraphQlView> convertRenameDataroomWithAccessWrapperToGraphQlView(
      Flux<DataroomChanged> dataroomChangedForUserWithAccess) {
    // map is lazy, so each event is converted after a client subscribes and as it arrives, not
    // when this method returns.
    return dataroomChangedForUserWithAccess
        .map(DataroomChangedGraphQlView::from);
  }
}
