/*
 * Returns a page of activity records for a file version set, but only after the set resolves to at
 * least one file and the user passes authorization for VIEW_ACTIVITIES. Files are loaded through
 * Files, checked by AuthorizeActions, and only then is FileActivities queried, so activity data is
 * never read on a failed check. Every outcome is wrapped by Result into an Either.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.ActionWrapper;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainErrorCode;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentErrorCode;
import com.dravanix.dataroom.domain.file.model.fileactivity.FileActivities;
import com.dravanix.dataroom.domain.file.model.fileactivity.FileActivity;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;

@RequiredArgsConstructor
public class ViewFileActivitiesIfAuthorized {
    private final FileActivities fileActivities;
    private final Files filesService;
    private final AuthorizeActions authorizeActions;

    public Either<DataroomContentErrorCode, List<FileActivity>> viewFileActivityIfAuthorized(
            final FileVersionSetId fileVersionSetId,
            final SecutransferUserId secutransferUserId,
            final Pageable pageable) {

        // The whole set is loaded unpaged, ignoring the caller's pageable, because the
        // authorization target covers every returned file.
        final var files = filesService.findAllByFileVersionSetIds(List.of(fileVersionSetId), Pageable.unpaged());

        // An empty lookup ends with FILE_NOT_FOUND before any authorization call is made.
        if(files.isEmpty()) {
            return Result.fail(DataroomContentDomainErrorCode.FILE_NOT_FOUND);
        }

        // The parent id of the first returned file is the authorization context, while the
        // action's target is every returned file, gathered into a set by Set.copyOf.
        return authorizeActions
                .authorizeActions(files.get(0).getFileInformation().getParentId(), secutransferUserId, ActionWrapper.single(
                        FilesAction.of(FilesActionName.VIEW_ACTIVITIES, Set.copyOf(files)))
                )
                .<Either<DataroomContentErrorCode, List<FileActivity>>>map(
                        authorizationIssues -> Result.fail(DataroomContentDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_VIEW_FILE_ACTIVITY)
                )
                .orElseGet(() -> Result.success(fileActivities.findActivitiesByFileVersionSetId(fileVersionSetId, pageable)));
    }
}
