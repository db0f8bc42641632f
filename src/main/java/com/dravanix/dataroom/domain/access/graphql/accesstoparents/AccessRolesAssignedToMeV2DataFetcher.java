/*
 * Resolves the accessRolesAssignedToMeV2 field of a Dataroom. It first checks that the parent
 * dataroom's id is valid, then defers to the accessRolesAssignedToMeInDataroomsV2 DataLoader.
 * Requests for this field across many datarooms in one query are therefore answered by a single
 * batch, and the returned future completes once that batch is dispatched.
 */
package com.dravanix.dataroom.domain.access.graphql.accesstoparents;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.dataroom.graphql.DataroomErrorHandler;
import com.dravanix.dataroom.domain.dataroom.graphql.DataroomGraphQlView;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationErrorCode;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.RequiredArgsConstructor;

import org.dataloader.DataLoader;

@DgsComponent
@RequiredArgsConstructor
public class AccessRolesAssignedToMeV2DataFetcher {
    @DgsData(parentType = "Dataroom", field = "accessRolesAssignedToMeV2")
    public CompletableFuture<Set<AssignedAccessRoleGraphQlView>> accessRolesAssignedToMe(DgsDataFetchingEnvironment dgsDataFetchingEnvironment) {
        var dataroomGraphQlView = dgsDataFetchingEnvironment.<DataroomGraphQlView>getSource();

        // The string id is validated before UUID.fromString runs below. A failed parse is reported
        // as a DATAROOM_ID_IS_NOT_VALID validation error that carries the argument errors from the
        // parse.
        var dataroomIdEither = DataroomId.from(dataroomGraphQlView.getId());
        if (Result.hasFailed(dataroomIdEither)) {
            // The failure side of the Result is cast to ArgumentRelatedValidationErrors because
            // that is the type DataroomValidationError.from takes.
            DataroomErrorHandler.throwException(DataroomValidationError.from(DataroomValidationErrorCode.DATAROOM_ID_IS_NOT_VALID,
                    (ArgumentRelatedValidationErrors) Result.getFailure(dataroomIdEither)));
        }

        // The string must match the name on AccessRolesAssignedToMeV2BatchLoader's @DgsDataLoader
        // annotation, because the loader is looked up by that name.
        DataLoader<UUID, Set<AssignedAccessRoleGraphQlView>> accessRoleByIdDataLoader = dgsDataFetchingEnvironment.getDataLoader("accessRolesAssignedToMeInDataroomsV2");
        // load only queues the key until DGS dispatches the batch; a dataroom the loader leaves
        // out of its map completes with null.
        return accessRoleByIdDataLoader.load(UUID.fromString(dataroomGraphQlView.getId()));
    }
}
