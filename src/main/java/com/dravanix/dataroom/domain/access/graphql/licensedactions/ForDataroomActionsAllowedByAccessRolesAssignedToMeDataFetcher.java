/*
 * Resolves actionsAllowedByAccessRolesAssignedToMe for a Dataroom. It validates the dataroom's id
 * as a DataroomId and then asks the "dataroomActionsAllowedByAccessRolesAssignedToMe" data loader
 * for that id as a UUID, so all datarooms in one operation are loaded as one batch.
 */
package com.dravanix.dataroom.domain.access.graphql.licensedactions;

import static com.dravanix.dataroom.domain.dataroom.graphql.DataroomErrorHandler.throwException;
import static com.dravanix.dataroom.domain.dataroom.model.DataroomValidationErrorCode.DATAROOM_ID_IS_NOT_VALID;

import com.dravanix.dataroom.domain.dataroom.graphql.DataroomGraphQlView;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationError;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import io.vavr.control.Either;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.RequiredArgsConstructor;

import org.dataloader.DataLoader;

@DgsComponent
@RequiredArgsConstructor
public class ForDataroomActionsAllowedByAccessRolesAssignedToMeDataFetcher {

    @DgsData(parentType = "Dataroom", field = "actionsAllowedByAccessRolesAssignedToMe")
    public CompletableFuture<LicensedActionsGraphQlView> actionsAllowedByAccessRolesAssignedToMe(DgsDataFetchingEnvironment dfe) {
        DataroomGraphQlView dataroom = dfe.getSource();
        // A failed check is passed to throwException wrapped in a DataroomValidationError with the
        // DATAROOM_ID_IS_NOT_VALID code. This differs from the content-item resolver, which builds
        // a ValidationErrorsException.
        Either<ArgumentRelatedValidationErrors, DataroomId> dataroomIdEither = DataroomId.from(dataroom.getId());
        if (Result.hasFailed(dataroomIdEither)) {
            throwException(DataroomValidationError.from(DATAROOM_ID_IS_NOT_VALID, Result.getFailure(dataroomIdEither)));
        }
        // This loader is separate from the one for folders and files, even though both produce
        // LicensedActionsGraphQlView values keyed by UUID.
        DataLoader<UUID, LicensedActionsGraphQlView> loader = dfe.getDataLoader("dataroomActionsAllowedByAccessRolesAssignedToMe");
        return loader.load(UUID.fromString(dataroom.getId()));
    }

}
