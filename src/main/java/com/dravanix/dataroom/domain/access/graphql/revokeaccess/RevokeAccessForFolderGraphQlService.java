/*
 * Handles the revokeAccessForFolder mutation: it unpacks the input and passes the ids, the email
 * and the authenticated actor to the folder revoke service. A validation failure becomes a
 * ValidationErrorsException; otherwise the revoke is logged and the revoked roles are returned as
 * a payload. Which payload factory runs, and which log line is written, both depend on whether the
 * result reports assigned roles.
 */
package com.dravanix.dataroom.domain.access.graphql.revokeaccess;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroom.application.RevokeAccessForFolderService;
import com.dravanix.dataroom.domain.dataroom.model.RevokeAccessResult;
import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.control.Either;

import java.util.Set;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

@Log4j2
@DgsComponent
@RequiredArgsConstructor
public class RevokeAccessForFolderGraphQlService {

    private final RevokeAccessForFolderService revokeAccessForFolderService;

    @DgsMutation(field = "revokeAccessForFolder")
    public RevokeAccessForFolderPayloadGraphQlView revokeAccessForFolder(DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
                                                                         @InputArgument("input") @NonNull RevokeAccessForFolderGraphQlInput input) {
        SecutransferUser actor = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);

        // This may be null, as it is the only input field not marked @NonNull. It is passed
        // through unchanged and also decides which log line is written below.
        UUID userId = input.getForUserId();
        String userEmail = input.getForUserEmail();
        UUID dataroomId = input.getForDataroomId();
        UUID folderId = input.getForFolderId();

        Either<ArgumentRelatedValidationErrors, RevokeAccessResult> result = revokeAccessForFolderService.revokeAccessRolesForFolder(dataroomId,
                userId, userEmail, folderId, actor);

        // The single failure is wrapped in a one-element set because the exception takes a
        // collection of errors.
        if (Result.hasFailed(result)) {
            throw new ValidationErrorsException("Could not revoke access of a user for folder!",
                    Set.of(Result.getFailure(result)));
        }

        RevokeAccessResult revokeAccessResult = Result.getSuccess(result);
        logAccessRevoke(actor, revokeAccessResult, userId, dataroomId, folderId);
        // Only one side is returned: when assigned roles exist, any pending roles in the result
        // are left out of the payload.
        return revokeAccessResult.hasAssignedRoles()
                ? RevokeAccessForFolderPayloadGraphQlView.fromAssignedAccessRoles(revokeAccessResult.assignedAccessRoles())
                : RevokeAccessForFolderPayloadGraphQlView.fromPendingAssignedAccessRoles(revokeAccessResult.pendingAccessRoles());
    }

    private void logAccessRevoke(SecutransferUser actor,
                                 RevokeAccessResult result,
                                 UUID revokedFromUserId,
                                 UUID dataroomId,
                                 UUID folderId) {
        // A revoke that has assigned roles but no forUserId falls to the else branch and is logged
        // as PENDING_INVITE. The user email is never logged, only ids.
        if (result.hasAssignedRoles() && revokedFromUserId != null) {
            log.info("access revoke: actor=[{}], revokedFrom=[{}], dataroomId=[{}], folderId=[{}]",
                    actor.getId().getId(), revokedFromUserId, dataroomId, folderId);
        } else {
            log.info("access revoke: actor=[{}], revokedFromType=PENDING_INVITE, dataroomId=[{}], folderId=[{}]",
                    actor.getId().getId(), dataroomId, folderId);
        }
    }
}
