/*
 * Resolves the accessRolesAssignedToMe field of a Dataroom by handing the parent dataroom's id to
 * a request-scoped data loader, so lookups for many datarooms in one query are batched into one
 * call. Before loading, it writes a warning at most once per GraphQL context and rejects an id
 * that DataroomId does not accept.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import static com.dravanix.dataroom.domain.dataroom.graphql.DataroomErrorHandler.throwException;
import static com.dravanix.dataroom.domain.dataroom.model.DataroomValidationError.from;
import static com.dravanix.dataroom.domain.dataroom.model.DataroomValidationErrorCode.DATAROOM_ID_IS_NOT_VALID;
import static com.dravanix.domain.commons.model.Result.getFailure;
import static com.dravanix.domain.commons.model.Result.hasFailed;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.dataloader.DataLoader;

/**
 * @deprecated Field to be removed.
 */
@SuppressWarnings({"unused"})
@Log4j2
@DgsComponent
@AllArgsConstructor
@Deprecated(since = "4.39.0", forRemoval = true)
public class AccessRolesAssignedToMeDataFetcher {
  @DgsData(parentType = "Dataroom", field = "accessRolesAssignedToMe")
  public CompletableFuture<Set<AssignedAccessRoleGraphQlView>> accessRolesAssignedToMe(DgsDataFetchingEnvironment dgsDataFetchingEnvironment) {
    // computeIfAbsent stores true under this key only the first time, so the warning is written
    // once per request context even when many datarooms in the result resolve this field.
    dgsDataFetchingEnvironment.getGraphQlContext().<Boolean>computeIfAbsent("deprecation-logged:Dataroom.accessRolesAssignedToMe", key -> {
      log.warn("Deprecated field Dataroom.accessRolesAssignedToMe was used. This log message is used to identify if we can safely remove it.");
      return true;
    });

    var dataroom = (DataroomGraphQlView) dgsDataFetchingEnvironment.getSource();
    var id = DataroomId.from(dataroom.getId());
    // Validation runs before UUID.fromString so a rejected id surfaces as
    // DATAROOM_ID_IS_NOT_VALID; throwException always throws, so the loader is reached only for
    // accepted ids.
    if (hasFailed(id)) {
      throwException(from(DATAROOM_ID_IS_NOT_VALID, getFailure(id)));
    }

    DataLoader<UUID, Set<AssignedAccessRoleGraphQlView>> dataLoader =
        dgsDataFetchingEnvironment.getDataLoader("accessRolesAssignedToMeInDatarooms");
    return dataLoader.load(UUID.fromString(dataroom.getId()));
  }
}
