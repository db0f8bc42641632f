/*
 * Deletes one file together with its versions, after checking that the acting user may delete in
 * the file's parent. deleteFileIfAuthorized runs the check first. It then resolves the file's
 * content path and asks the file aggregate for deletion events. Each event goes to Files.trigger,
 * and the File values that come back are collected into the result. An authorization failure is
 * turned into a FilesError and returned before any deletion step runs.
 */
package com.dravanix.dataroom.domain.file.application.delete_files;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPathPair;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPathResolver;
import com.dravanix.dataroom.domain.dataroomcontent.model.DeletionByActorTrigger;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.FilesAction;
import com.dravanix.dataroom.domain.file.model.FilesActionName;
import com.dravanix.dataroom.domain.file.model.FilesValidationError;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.dataroom.domain.file.model.filewithversions.FileWithVersions;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ErrorCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Log4j2
public class DeleteFileWithVersionsIfAuthorized {
    /**
     * Empty result that authorizeAction returns when the authorization check reports no error.
     */
    public static final Optional<FilesError> NO_ERROR = Optional.empty();

    private final AuthorizeActions authorizeActions;
    private final Files files;

    private final DataroomContentPathResolver pathResolver;

    /**
     * Checks the DELETE action on the file's parent for the user's id. An error from the check is
     * translated by getCorrectError, and no error yields NO_ERROR.
     */
    private Optional<FilesError> authorizeAction(UserActor userActor, ParentId fileParentId) {
        return authorizeActions.authorizeActions(fileParentId,
                        userActor.userId(),
                        FilesErrorCode.USER_IS_NOT_AUTHORIZED_TO_DELETE_FILE,
                        FilesAction.of(FilesActionName.DELETE, fileParentId))
                .map(this::getCorrectError)
                .orElse(NO_ERROR);
    }

    /**
     * Called by both bulk deletion services in this package, once per file.
     */
    Either<FilesError, List<File>> deleteFileIfAuthorized(UserActor userActor,
                                                          FileWithVersions file) {
        // Authorization must come first: a failed check returns before file.delete, so no events
        // are raised or triggered.
        var errorOptional = authorizeAction(userActor, file.getParentId());
        if (errorOptional.isPresent())
            return Result.fail(errorOptional.get());

        var pathPair = resolvePath(file);
        // The trigger is built as a cascade for the acting user, and the user id is passed as
        // well. Each event returned is handed to files.trigger below.
        var triggerEvents = file.delete(DeletionByActorTrigger.newCascade(userActor), pathPair, userActor.userId());

        // An empty event list is not an error: it is only logged at debug level, and the call
        // still succeeds with an empty list.
        if(triggerEvents.isEmpty()){
            log.debug("intended to delete file with fileVersionSet id{}, but no event was raised.", file.getFileVersionSetId());
        }
        return Result.success(triggerEvents.stream()
                .map(files::trigger)
                .toList());
    }

    /**
     * Only USER_HAS_NO_ACCESS is rewritten, into a validation error that reports the dataroom
     * argument as DOES_NOT_EXIST. Every other code is wrapped unchanged in a FileDomainError.
     */
    private Optional<FilesError> getCorrectError(ErrorCode authorizationError) {
        if (authorizationError.getErrorCode().equals(AuthorizationErrorCode.USER_HAS_NO_ACCESS.getErrorCode())) {
            return Optional.of(FilesValidationError.from(FilesErrorCode.USER_HAS_NO_ACCESS_TO_DATAROOM,
                    DefaultArgumentNameCode.DATAROOM,
                    ValidationErrorCode.DOES_NOT_EXIST));
        }
        return Optional.of(FileDomainError.from(authorizationError));
    }

    /**
     * Takes the path pair resolved for the parent and extends it with the file's name and content
     * id, giving the path pair of the file itself.
     */
    private DataroomContentPathPair resolvePath(FileWithVersions file) {
        return pathResolver.resolvePathPairFor(file.getParentId())
                .extend(file.getName(), file.getContentId().getId());
    }
}
