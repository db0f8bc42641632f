/*
 * Provides the dataroomForWhichMyAccessHasChanged subscription and the dataroom field on its
 * payload. The subscription takes the authenticated user's id, streams the AccessToDataroomChanged
 * events the service emits for it, and maps each to a view holding only the id and reason. The
 * dataroom itself is resolved later, per event, through the loader named by
 * DataroomBatchLoader.NAME.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import static com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser.from;
import static com.dravanix.dataroom.domain.dataroom.application.AccessToDataroomChangedType.REVOKED;
import static com.dravanix.dataroom.domain.dataroom.graphql.DataroomBatchLoader.NAME;

import com.dravanix.dataroom.domain.dataroom.application.AccessToDataroomChanged;
import com.dravanix.dataroom.domain.dataroom.application.DataroomForWhichUsersAccessHasChangedService;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsSubscription;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.AllArgsConstructor;

import org.dataloader.DataLoader;
import org.reactivestreams.Publisher;

import reactor.core.publisher.Flux;

@SuppressWarnings({"unused"})
@DgsComponent
@AllArgsConstructor
public class DataroomForWhichMyAccessHasChangedGraphQlService {
  private final DataroomForWhichUsersAccessHasChangedService dataroomForWhichUsersAccessHasChangedService;
  private final Datarooms datarooms;

  @DgsSubscription(field = "dataroomForWhichMyAccessHasChanged")
  public Publisher<AccessToDataroomChangedGraphQlView> dataroomForWhichMyAccessHasChanged(
      DgsDataFetchingEnvironment dgsDataFetchingEnvironment) {
    var userId = from(dgsDataFetchingEnvironment).getId();
    Flux<AccessToDataroomChanged> dataroomForWhichUsersAccessHasChanged = dataroomForWhichUsersAccessHasChangedService
        .dataroomForWhichUsersAccessHasChanged(userId);
    return dataroomForWhichUsersAccessHasChanged.map(AccessToDataroomChangedGraphQlView::from);
  }

  @DgsData(parentType = "AccessToDataroomChanged", field = "dataroom")
  public CompletableFuture<DataroomGraphQlView> dataroom(DgsDataFetchingEnvironment dfe) {
    var source = (AccessToDataroomChangedGraphQlView) dfe.getSource();
    // For REVOKED the dataroom is not loaded and the field resolves to null, so a user who lost
    // access receives the id and reason but no dataroom details; every other reason goes through
    // the loader.
    if (source.getChangeReason() == REVOKED) {
      return null;
    }

    DataLoader<UUID, DataroomGraphQlView> dataLoader = dfe.getDataLoader(NAME);
    // The string id is parsed back to a UUID; the returned future fails if the batch loader finds
    // no dataroom for it.
    return dataLoader.load(UUID.fromString(source.getDataroomId()));
  }
}
