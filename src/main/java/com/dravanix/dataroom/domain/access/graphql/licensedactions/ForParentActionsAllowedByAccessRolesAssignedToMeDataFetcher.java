/*
 * Resolves actionsAllowedOnParent for a page of dataroom content, meaning the actions allowed on
 * the container the page was listed from. The injected resolver turns the page's parent UUID into
 * a ParentId that says whether it is a dataroom or a folder. The resolver then sends the same UUID
 * to either the dataroom loader or the folders-or-files loader, so the parent's actions come from
 * the same batched loaders the other resolvers use.
 */
package com.dravanix.dataroom.domain.access.graphql.licensedactions;

import static com.dravanix.dataroom.domain.dataroom.model.DataroomValidationErrorCode.PARENT_ID_BELONGS_TO_NEITHER_DATAROOM_NOR_FOLDER;
import static com.dravanix.dataroom.domain.dataroom.model.DataroomValidationErrorCode.PARENT_ID_IS_NOT_VALID;
import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.commons.model.parentid.ValidatedParentIdResolver;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentGraphQlView;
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
import lombok.experimental.FieldDefaults;

import org.dataloader.DataLoader;

@DgsComponent
@FieldDefaults(level = PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class ForParentActionsAllowedByAccessRolesAssignedToMeDataFetcher {

    /**
     * Set through the Lombok-generated constructor, because FieldDefaults makes the field private
     * and final.
     */
    ValidatedParentIdResolver parentIdResolver;

    @DgsData(parentType = "PaginatedDataroomContent", field = "actionsAllowedOnParent")
    public CompletableFuture<LicensedActionsGraphQlView> actionsAllowedByAccessRolesAssignedToMe(DgsDataFetchingEnvironment dfe) {
        DataroomContentGraphQlView content = dfe.getSource();
        UUID parentId = content.getParentId();
        // Classifying the id is the resolver's job. This method only separates a failure from a
        // ParentId it can branch on.
        Either<ArgumentRelatedValidationErrors, ParentId> parentIdEither = parentIdResolver.getParentIdEither(parentId);
        if (Result.hasFailed(parentIdEither)) {
            throw ValidationErrorsException.from(PARENT_ID_IS_NOT_VALID.getErrorCode(),
                    Result.getFailure(parentIdEither));
        }
        // Reached only when the Either holds a ParentId, so get does not throw here.
        ParentId parentIdObj = parentIdEither.get();
        // Only the kind of parent is taken from the ParentId. The loader key is still the original
        // UUID.
        if (parentIdObj.isDataroom()) {
            DataLoader<UUID, LicensedActionsGraphQlView> loader = dfe.getDataLoader("dataroomActionsAllowedByAccessRolesAssignedToMe");
            return loader.load(parentId);
        } else if (parentIdObj.isFolder()) {
            DataLoader<UUID, LicensedActionsGraphQlView> loader = dfe.getDataLoader("foldersOrFilesActionsAllowedByAccessRolesAssignedToMe");
            return loader.load(parentId);
        }
        // Reached when a ParentId that passed validation is neither a dataroom nor a folder. The
        // error carries only its code, with no argument errors.
        throw ValidationErrorsException.from(PARENT_ID_BELONGS_TO_NEITHER_DATAROOM_NOR_FOLDER.getErrorCode());
    }

}
