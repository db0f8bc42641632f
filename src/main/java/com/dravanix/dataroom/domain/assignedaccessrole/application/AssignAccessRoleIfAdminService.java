/*
 * Lets a system administrator assign an access role to a user in a dataroom, reporting refusals as
 * an optional error instead of throwing. The admin check runs first, then the dataroom lookup, and
 * only after both pass is the assignment handed to the domain delegate. An empty result means both
 * checks passed.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignAccessRoleOrInvitePendingAssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.user.domain.user.application.IsSysAdminService;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class AssignAccessRoleIfAdminService {
    private final AssignAccessRoleOrInvitePendingAssignedAccessRole assignAccessRoleOrInvitePendingAssignedAccessRole;
    private final IsSysAdminService isSysAdminService;
    private final Datarooms datarooms;

    /**
     * Returns the first failed check as an error, or empty once the delegate has been called.
     */
    public Optional<AssignedAccessRoleError> assignAccessRoleToUserIfSysAdmin(DataroomId dataroomId, SecutransferUserId secutransferUserId, SecutransferUserId adminId, AccessRoleName accessRoleName, boolean sendNotification) {
        var isAdmin = isSysAdminService.isSysAdmin(adminId);
        // Because this check runs before the lookup, a caller who is not an admin gets the
        // not-authorized error even for a dataroom id that does not exist.
        if (!isAdmin) {
            return Optional.of(AssignedAccessRoleDomainError.from(AssignedAccessRoleDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_ASSIGN_AN_ACCESS_ROLE));
        }
        var optionalOfDataroom = datarooms.findBy(dataroomId);
        if (optionalOfDataroom.isEmpty()) {
            return Optional.of(AssignedAccessRoleDomainError.from(AssignedAccessRoleDomainErrorCode.DATAROOM_DOES_NOT_EXIST));
        }
        var dataroom = optionalOfDataroom.get();
        // The delegate's outcome is not inspected, so the empty result below reflects only the two
        // checks above.
        assignAccessRoleOrInvitePendingAssignedAccessRole.assignAccessRoleIfAdmin(secutransferUserId, accessRoleName, dataroom, adminId, sendNotification);
        return Optional.empty();
    }

}
