/*
 * Deletes every file under a parent except the listed ones, for a user allowed to delete there.
 * The parent is authorized once up front, and the remaining files' version set ids are looked up.
 * The matching files are then loaded, and each is passed to DeleteFileWithVersionsIfAuthorized,
 * which authorizes again against that file's own parent. The loop stops on the first error, and
 * files deleted before it are not restored by this class.
 */
package com.dravanix.dataroom.domain.file.application.delete_files;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.commons.model.parentid.RawParentId;
import com.dravanix.dataroom.domain.file.model.FilesAction;
import com.dravanix.dataroom.domain.file.model.FilesActionName;
import com.dravanix.dataroom.domain.file.model.FilesValidationError;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.dataroom.domain.file.model.filewithversions.FileWithVersions;
import com.dravanix.dataroom.domain.file.model.filewithversions.FilesWithVersions;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DeleteFilesFromParentIfAuthorized {

    public static final Optional<FilesError> NO_ERROR = Optional.empty();

    private final DeleteFileWithVersionsIfAuthorized deleteFileWithVersionsIfAuthorized;
    private final FilesWithVersions filesWithVersions;
    private final AuthorizeActions authorizeActions;


    /**
     * Checks DELETE on the parent for the user. USER_HAS_NO_ACCESS becomes a dataroom
     * DOES_NOT_EXIST validation error, any other failure is wrapped in a FileDomainError, and no
     * error yields NO_ERROR. This mapping matches getCorrectError in
     * DeleteFileWithVersionsIfAuthorized, so a change to one should be made to both.
     */
    private Optional<FilesError> authorizeUserAccessToParent(UserActor userActor,
                                                             ParentId parentId) {

        var optionalError = authorizeActions.authorizeActions(parentId,
                userActor.userId(),
                FilesErrorCode.USER_IS_NOT_AUTHORIZED_TO_DELETE_FILE,
                FilesAction.of(FilesActionName.DELETE, parentId));

        if (optionalError.isEmpty())
            return NO_ERROR;
        else return (optionalError.get().getErrorCode().equals(AuthorizationErrorCode.USER_HAS_NO_ACCESS.getErrorCode()) ?
                Optional.of(FilesValidationError.from(FilesErrorCode.USER_HAS_NO_ACCESS_TO_DATAROOM, DefaultArgumentNameCode.DATAROOM, ValidationErrorCode.DOES_NOT_EXIST)) :
                Optional.of(FileDomainError.from(optionalError.get()))
        );
    }

    public Optional<FilesError> deleteFilesFromParentIdExceptFor(ParentId parentId,
                                                                 List<FileId> exceptFileIds,
                                                                 UserActor userActor) {
        // The check runs before any lookup, so a refused user causes no query of the parent's
        // files.
        var authorizationError = authorizeUserAccessToParent(userActor, parentId);
        if (authorizationError.isPresent())
            return authorizationError;

        // The parent id is converted to its raw form for this lookup, and the ids in exceptFileIds
        // are left out of the result.
        var fileVersionSetIds = filesWithVersions.findFileVersionSetIdsByParentIdExceptFor(RawParentId.from(parentId),
                exceptFileIds);
        // Nothing left to delete counts as success, and the second lookup is skipped.
        if (fileVersionSetIds.isEmpty())
            return NO_ERROR;

        var files = filesWithVersions.findByFileVersionSetIdList(fileVersionSetIds);
        // Example: with three files where the second is refused, the first is deleted, the
        // second's error is returned, and the third is never tried.
        for (FileWithVersions file : files) {
            var deleteFileResult = deleteFileWithVersionsIfAuthorized.deleteFileIfAuthorized(userActor, file);
            if (deleteFileResult.isLeft())
                return Optional.of(deleteFileResult.getLeft());
        }
        return NO_ERROR;
    }


}
