/*
 * Removes a user from a dataroom by revoking every access role assigned to them there, unless any
 * of those roles comes from a group. The lookup result is passed on as an Optional, so the revoke
 * step also receives the empty case when the user has no roles in the dataroom. The result is
 * either the revoke step's error or true.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.dataroom.domain.assignedaccessrole.application.RevokeAllAccessesOfUser;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDomainError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDomainErrorCode;
import com.dravanix.dataroom.domain.dataroom.model.DataroomError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.Optional;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class LeaveDataroom {

    private final AssignedAccessRoles assignedAccessRoles;
    private final RevokeAllAccessesOfUser revokeAllAccessesOfUser;

    public Either<DataroomError, Boolean> leave(DataroomId dataroomId, SecutransferUser userWhoWantsToLeave) {
        Optional<AssignedAccessRolesForUserInDataroom> accessesToRevoke = assignedAccessRoles.findForSecutransferUserForDataroom(dataroomId, userWhoWantsToLeave.getId());
        // A single group-derived role blocks the whole leave and nothing is revoked; when the
        // Optional is empty, this check is skipped.
        if (accessesToRevoke.isPresent() && accessesToRevoke.get().getAccessRolesAssignedToUserForDataroom().stream().anyMatch(AssignedAccessRole::isGroupDerived)) {
            return Result.fail(DataroomDomainError.from(DataroomDomainErrorCode.CANNOT_LEAVE_DATAROOM_WITH_GROUP_DERIVED_ACCESS));
        }
        // The Optional is forwarded even when empty, so whether leaving without any roles succeeds
        // is decided by RevokeAllAccessesOfUser.
        Either<DataroomDomainError, Set<AssignedAccessRole>> revokeResult = revokeAllAccessesOfUser.revokeAllAssignedAccessRoles(accessesToRevoke);
        if (Result.hasFailed(revokeResult)) {
            return Result.fail(revokeResult.getLeft());
        } else {
            // The revoked roles are discarded; callers only learn that the leave succeeded.
            return Result.success(true);
        }
    }
}
