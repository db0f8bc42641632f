/*
 * Resolves the parent query, in which one id may name either a folder or a dataroom. It asks the
 * folder service first and asks the dataroom service for the same user only if that fails, then
 * returns the view of whichever lookup succeeded. When both fail, the error thrown depends on why
 * the folder lookup failed.
 */
package com.dravanix.dataroom.domain.commons.graphql;

import com.dravanix.dataroom.domain.dataroom.application.GetDataroomIHaveAccessToService;
import com.dravanix.dataroom.domain.dataroom.graphql.DataroomGraphQlView;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomError;
import com.dravanix.dataroom.domain.folder.application.GetFolderService;
import com.dravanix.dataroom.domain.folder.graphql.FolderGraphQlView;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainErrorCode;
import com.dravanix.dataroom.domain.folder.model.error.FolderErrorCode;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@DgsComponent
public class ParentGraphQlService {

    private final GetDataroomIHaveAccessToService getDataroomIHaveAccessToService;

    private final GetFolderService getFolderService;

    @DgsQuery
    public ParentGraphQlView parent(DgsDataFetchingEnvironment dgsDataFetchingEnvironment, @InputArgument String id) {
        // Throws AccessDeniedException before any lookup when the request context holds no user.
        SecutransferUser currentlyAuthenticatedUser = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        //1st try folder
        Either<FolderErrorCode, Folder> getFolderResult = getFolderService.getFolder(id, currentlyAuthenticatedUser);
        if (Result.hasFailed(getFolderResult)) {
            //folder does not exist or you don't have access, try dataroom
            Either<DataroomError, Dataroom> getDataroomResult = getDataroomIHaveAccessToService.getDataroomIHaveAccessTo(currentlyAuthenticatedUser.getId(), id);
            if (Result.hasFailed(getDataroomResult)) {
                //dataroom does not exist or you don't have access, throw correct exception
                // — the dataroom failure is used only when the id is not an existing folder
                FolderErrorCode folderError = Result.getFailure(getFolderResult);
                // For example, an id that is neither a folder nor a dataroom throws the dataroom's
                // reason. An id whose folder lookup fails with any other code throws that folder
                // code, even though the dataroom lookup also failed.
                throw DomainErrorException.from(folderError == FolderDomainErrorCode.FOLDER_DOES_NOT_EXIST ? Result.getFailure(getDataroomResult).getReason() : folderError);
            }
            //we return dataroom
            return DataroomGraphQlView.from(Result.getSuccess(getDataroomResult));
        } else {
            //we return folder
            return FolderGraphQlView.from(Result.getSuccess(getFolderResult));
        }
    }
}
