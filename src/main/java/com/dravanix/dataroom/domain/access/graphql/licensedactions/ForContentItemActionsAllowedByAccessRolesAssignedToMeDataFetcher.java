/*
 * Resolves the actionsAllowedByAccessRolesAssignedToMe field for both content items and file
 * versions. Each resolver takes the id of the parent object GraphQL has already resolved, checks
 * it as a ContentId, and passes it as a UUID to a data loader. Both resolvers use the same loader,
 * "foldersOrFilesActionsAllowedByAccessRolesAssignedToMe", so ids from both kinds of parent that
 * are requested in one operation go into one batch. The returned future completes when the loader
 * dispatches that batch.
 */
package com.dravanix.dataroom.domain.access.graphql.licensedactions;

import static com.dravanix.dataroom.domain.dataroom.model.DataroomValidationErrorCode.CONTENT_ID_IS_NOT_VALID;

import com.dravanix.dataroom.domain.dataroomcontent.model.ContentId;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentItemGraphQlView;
import com.dravanix.dataroom.domain.file.graphql.fileversion.FileVersionGraphQlView;
import com.dravanix.domain.commons.application.ValidationErrorsException;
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
public class ForContentItemActionsAllowedByAccessRolesAssignedToMeDataFetcher {

    /**
     * Runs once for each DataroomContentItem in the result, and the source is that item.
     */
    @DgsData(parentType = "DataroomContentItem", field = "actionsAllowedByAccessRolesAssignedToMe")
    public CompletableFuture<LicensedActionsGraphQlView> actionsAllowedByAccessRolesAssignedToMe(DgsDataFetchingEnvironment dfe) {
        DataroomContentItemGraphQlView contentItem = dfe.getSource();
        // The id is validated before UUID.fromString parses it. A malformed id therefore fails
        // with the CONTENT_ID_IS_NOT_VALID code and its argument errors, not with an
        // IllegalArgumentException.
        Either<ArgumentRelatedValidationErrors, ContentId> contentIdEither = ContentId.from(contentItem.getId());
        if (Result.hasFailed(contentIdEither)) {
            throw ValidationErrorsException.from(CONTENT_ID_IS_NOT_VALID.getErrorCode(),
                    Result.getFailure(contentIdEither));
        }
        // The loader is fetched by name for each call, and its key is the raw UUID, not the
        // ContentId.
        DataLoader<UUID, LicensedActionsGraphQlView> loader = dfe.getDataLoader("foldersOrFilesActionsAllowedByAccessRolesAssignedToMe");
        return loader.load(UUID.fromString(contentItem.getId()));
    }

    /**
     * Follows the same steps for a FileVersion. Its id is turned into a string so it passes
     * through the same ContentId check, and is then parsed back into the loader's UUID key.
     */
    @DgsData(parentType = "FileVersion", field = "actionsAllowedByAccessRolesAssignedToMe")
    public CompletableFuture<LicensedActionsGraphQlView> actionsAllowedByAccessRolesAssignedToMeForFileVersion(DgsDataFetchingEnvironment dfe) {
        FileVersionGraphQlView fileVersion = dfe.getSource();
        Either<ArgumentRelatedValidationErrors, ContentId> contentIdEither = ContentId.from(fileVersion.getId().toString());
        if (Result.hasFailed(contentIdEither)) {
            throw ValidationErrorsException.from(CONTENT_ID_IS_NOT_VALID.getErrorCode(),
                    Result.getFailure(contentIdEither));
        }
        DataLoader<UUID, LicensedActionsGraphQlView> loader = dfe.getDataLoader("foldersOrFilesActionsAllowedByAccessRolesAssignedToMe");
        return loader.load(UUID.fromString(fileVersion.getId().toString()));
    }

}
