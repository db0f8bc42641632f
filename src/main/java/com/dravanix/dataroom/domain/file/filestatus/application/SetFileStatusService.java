/*
 * Sets the status of one file for a user and reports either a typed error or the resulting status.
 * The steps run in a fixed order: find the file with an access check, authorise the set-status
 * action in the file's dataroom, apply the change, then publish the resulting event. Each step
 * needs the file found by the first step, and any failure returns early, so nothing is changed or
 * published on a failed path.
 */
package com.dravanix.dataroom.domain.file.filestatus.application;

import static com.dravanix.dataroom.domain.file.filestatus.model.FileStatusErrorCode.FILE_NOT_FOUND;
import static com.dravanix.dataroom.domain.file.filestatus.model.FileStatusErrorCode.OPERATION_NOT_ALLOWED;
import static com.dravanix.dataroom.domain.file.filestatus.model.FileStatusErrorCode.USER_IS_NOT_AUTHORISED;
import static com.dravanix.dataroom.domain.file.model.FilesAction.of;
import static com.dravanix.dataroom.domain.file.model.FilesActionName.SET_FILE_STATUS;
import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.getFailure;
import static com.dravanix.domain.commons.model.Result.hasFailed;
import static com.dravanix.domain.commons.model.Result.success;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.file.application.FindFile;
import com.dravanix.dataroom.domain.file.filestatus.model.FileStatus;
import com.dravanix.dataroom.domain.file.filestatus.model.FileStatusError;
import com.dravanix.dataroom.domain.file.filestatus.model.FileStatusInformation;
import com.dravanix.dataroom.domain.file.filestatus.model.SetFileStatus;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class SetFileStatusService {

    private final FindFile findFile;
    private final SetFileStatus setFileStatus;
    private final AuthorizeActions authorizeActions;
    private final DomainEventPublisher domainEventPublisher;

    /**
     * Failures come back as the left side of the Either, never as exceptions from this method.
     */
    public Either<FileStatusError, FileStatusInformation> set(FileId fileId, FileStatus fileStatus, SecutransferUser currentUser) {
        var file = findFile.findIfAuthorized(fileId.getId(), currentUser.getId());
        if (hasFailed(file)) {
            // The lookup's failure reason becomes a file status error code. Reasons other than a
            // missing file or missing access become OPERATION_NOT_ALLOWED.
            return fail(switch (file.getLeft().getReason()) {
                case SELECTED_FILES_DO_NOT_EXIST -> FILE_NOT_FOUND;
                case USER_HAS_NO_ACCESS_TO_FILE -> USER_IS_NOT_AUTHORISED;
                default -> OPERATION_NOT_ALLOWED;
            });
        }

        var foundFile = file.get();
        // The action is checked against the file's parent id within its containing dataroom. An
        // empty failure collection means the action is allowed; any entry denies it.
        var authorizationFailures = authorizeActions.authorizeActions(
                foundFile.getContainingDataroomId(),
                currentUser.getId(),
                of(SET_FILE_STATUS, foundFile.getParentId()));

        if (!authorizationFailures.isEmpty())
            return fail(USER_IS_NOT_AUTHORISED);

        // The user is passed as the actor, so the change is attributed to them. A failure from
        // this step is passed through unchanged.
        var setFileStatusResult = setFileStatus.set(foundFile, UserActor.from(currentUser), fileStatus);
        if (hasFailed(setFileStatusResult))
            return fail(getFailure(setFileStatusResult));

        var statusSet = setFileStatusResult.get();
        // The event is published only after the status has been set, so listeners never see a
        // change that failed.
        domainEventPublisher.publish(statusSet);
        // The returned status comes from the event that was set, not from the argument, paired
        // with the file's version set id.
        return success(new FileStatusInformation(foundFile.getFileInformation()
                .getFileVersionInformation()
                .fileVersionSetId(), statusSet.getStatus()));
    }

}
