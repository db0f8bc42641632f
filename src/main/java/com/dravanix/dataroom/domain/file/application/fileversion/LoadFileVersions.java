/*
 * Loads the version history of a file for a user allowed to view versions.
 * checkIfUserIsAuthorizedToViewFileVersions looks the file up by the view's id and checks
 * VIEW_VERSIONS on the file's parent. getFileVersionsOfFile runs that check first, and only then
 * asks FileVersionInformationService for one page of versions of the file's version set.
 */
package com.dravanix.dataroom.domain.file.application.fileversion;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainErrorCode;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentErrorCode;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentValidationError;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentItemGraphQlView;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.FilesAction;
import com.dravanix.dataroom.domain.file.model.FilesActionName;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformationService;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;

@RequiredArgsConstructor
public class LoadFileVersions {

    private final FileVersionInformationService fileVersionInformationService;
    private final AuthorizeActions authorizeActions;
    private final Files filesService;


    /**
     * Both failure codes from the check, file not found and not authorized, come back wrapped in
     * the same validation error, whose argument is VERSION with IS_NOT_AUTHORIZED.
     */
    public Either<DataroomContentValidationError, List<File>> getFileVersionsOfFile(DataroomContentItemGraphQlView dataroomContentItemGraphQlView,
                                                                                    SecutransferUser secutransferUser, Pageable pageable) {
        var validationResult = checkIfUserIsAuthorizedToViewFileVersions(dataroomContentItemGraphQlView, secutransferUser.getId());
        if (validationResult.isLeft())
            return Result.fail(DataroomContentValidationError.from(validationResult.getLeft(), ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.VERSION, ValidationErrorCode.IS_NOT_AUTHORIZED)));

        // The version set id is read from the view's file version information, not from the file
        // loaded during the check.
        var fileVersionSetId = FileVersionSetId.from(dataroomContentItemGraphQlView.getFileVersionInformation().getFileVersionSetId());
        // The pageable is passed through unchanged, so paging and sorting are set by the caller.
        var fileVersions = fileVersionInformationService.getAllFileVersionsForFileVersionSetId(fileVersionSetId, pageable);
        return Result.success(fileVersions);
    }

    /**
     * Returns the loaded file on success, so a caller gets it without a second lookup. Fails with
     * FILE_NOT_FOUND when no file has the view's id, and with
     * USER_IS_NOT_AUTHORIZED_TO_VIEW_FILE_VERSIONS when the check fails.
     */
    public Either<DataroomContentErrorCode, File> checkIfUserIsAuthorizedToViewFileVersions(DataroomContentItemGraphQlView dataroomContentItemGraphQlView,
                                                                                            SecutransferUserId secutransferUserId) {
        var fileId = FileId.from(dataroomContentItemGraphQlView.getId());
        var optionalFile = filesService.findById(fileId);
        if (optionalFile.isEmpty())
            return Result.fail(DataroomContentDomainErrorCode.FILE_NOT_FOUND);

        var file = optionalFile.get();
        var parentId = file.getParentId();
        // The user counts as authorized only when the check returns no error. Any error it does
        // return is dropped and replaced by the single not-authorized code below.
        boolean isUserAuthorized = authorizeActions.authorizeActions(parentId, secutransferUserId, FilesAction.of(FilesActionName.VIEW_VERSIONS, parentId)).isEmpty();

        return isUserAuthorized ?
                Result.success(file) :
                Result.fail(DataroomContentDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_VIEW_FILE_VERSIONS);
    }
}
