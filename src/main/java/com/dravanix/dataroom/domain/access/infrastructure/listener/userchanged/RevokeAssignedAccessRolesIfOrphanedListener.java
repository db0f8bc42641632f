/*
 * When a user is deleted, revokes the assigned access roles that the deletion may have left
 * orphaned, working in pages. pageTraversal receives pageSize, pageSort and the revocation as a
 * function of a pageable, and returns the first error if one occurs. A failure is logged with its
 * error code rather than thrown, so the deletion itself is unaffected.
 */
package com.dravanix.dataroom.domain.access.infrastructure.listener.userchanged;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.RevokeAssignedAccessRolesIfOrphaned;
import com.dravanix.domain.commons.infrastructure.PageTraversal;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.user.domain.user.model.SecutransferUserDeleted;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Sort;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.event.TransactionalEventListener;

@Log4j2
@AllArgsConstructor
public class RevokeAssignedAccessRolesIfOrphanedListener {

    private final int pageSize;
    private final Sort pageSort;
    private final RevokeAssignedAccessRolesIfOrphaned revokeAssignedAccessRolesIfOrphaned;
    private final PageTraversal pageTraversal;

    @DataroomAsync
    @TransactionalEventListener(fallbackExecution = true)
    @Transactional(propagation = Propagation.REQUIRES_NEW, isolation = Isolation.READ_COMMITTED)
    public void revokeAssignedAccessRolesIfOrphaned(SecutransferUserDeleted secutransferUserDeleted) {
        Optional<AssignedAccessRoleDomainError> revocationError =
                pageTraversal.performOperationOnPageZeroUntilEmptyOrError(pageSize, pageSort,
                        pageable -> revokeAssignedAccessRolesIfOrphaned.revokeAssignedAccessRolesIfOrphaned(
                                secutransferUserDeleted.secutransferUserId(), pageable));
        // Only the error code is logged and the method returns normally, so a partially finished
        // revocation is not retried here.
        if (OptionalError.hasFailed(revocationError)) {
            log.error("Did not revoke assigned access roles that could have possibly been orphaned through deleting secutransfer user with id {}, reason: {}",
                    secutransferUserDeleted.getSecutransferUserId(),
                    OptionalError.getFailure(revocationError).getReason().getErrorCode());
        }
    }
}
