/*
 * On DataroomDeleted, lets PageTraversal drive an operation that, per Pageable, asks
 * RevokeForDataroomPendingAssignedAccessRoleIfOrphaned to revoke the deleted dataroom's possibly
 * orphaned pending assigned access roles. It uses the configured page size and sort. The traversal
 * result is the only outcome inspected. A failure is logged at debug level and swallowed, so
 * deleting the dataroom is never reported as failed from here.
 */
package com.dravanix.dataroom.domain.access.infrastructure.listener.contentdeleted;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.RevokeForDataroomPendingAssignedAccessRoleIfOrphaned;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDeleted;
import com.dravanix.domain.commons.infrastructure.PageTraversal;
import com.dravanix.domain.commons.model.OptionalError;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Sort;

@RequiredArgsConstructor
@Log4j2
public class RevokeForDataroomPendingAssignedAccessRolesIfOrphanedListener {
	private final int pageSize;
	private final Sort pageSort;
	private final RevokeForDataroomPendingAssignedAccessRoleIfOrphaned revokeForDataroomPendingAssignedAccessRoleIfOrphaned;
	private final PageTraversal pageTraversal;

	@DataroomAsync
	@EventListener
	public void revokePendingAssignedAccessRolesIfOrphaned(DataroomDeleted dataroomDeleted) {
		Optional optional = pageTraversal.performOperationOnPageZeroUntilEmptyOrError(
				pageSize, pageSort,
				pageable -> revokeForDataroomPendingAssignedAccessRoleIfOrphaned.
						revokeForDataroomPendingAssignedAccessRolesIfOrphaned(
								dataroomDeleted.dataroomId(), pageable));

		// The cast requires the failure to be an AssignedAccessRoleDomainError. Only its reason's
		// error code is logged, and only at debug level.
		if (OptionalError.hasFailed(optional)) {
			log.debug("Did not revoke for dataroom pending assigned access roles that could have possibly been orphaned " +
							"through deleting dataroom with id {}, reason: {}", dataroomDeleted.getDataroomId(),
					((AssignedAccessRoleDomainError) OptionalError.getFailure(optional)).getReason().getErrorCode());
		}
	}
}
