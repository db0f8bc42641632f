/*
 * On DataroomDeleted, gives PageTraversal an operation that, for each Pageable it supplies, asks
 * RevokeForDataroomAssignedAccessRolesIfOrphaned to revoke the deleted dataroom's possibly
 * orphaned for-dataroom assigned access roles. Paging uses the configured size and sort. Only the
 * traversal's Optional outcome is checked. A failure is logged at debug level and never rethrown,
 * so the publisher of the event sees no error.
 */
package com.dravanix.dataroom.domain.access.infrastructure.listener.contentdeleted;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.RevokeForDataroomAssignedAccessRolesIfOrphaned;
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
public class RevokeForDataroomAssignedAccessRolesIfOrphanedListener {
	/**
	 * Lombok builds the constructor from the final fields in declaration order: pageSize,
	 * pageSort, the revoking service, then PageTraversal. pageSize and pageSort are passed
	 * unchanged to every traversal.
	 */
	private final int pageSize;
	private final Sort pageSort;
	private final RevokeForDataroomAssignedAccessRolesIfOrphaned revokeForDataroomAssignedAccessRolesIfOrphaned;
	private final PageTraversal pageTraversal;

	@DataroomAsync
	@EventListener
	public void revokeForDataroomAssignedAccessRolesIfOrphaned(DataroomDeleted dataroomDeleted) {
		Optional optional = pageTraversal.performOperationOnPageZeroUntilEmptyOrError(
				pageSize, pageSort,
				pageable -> revokeForDataroomAssignedAccessRolesIfOrphaned.revokeForDataroomAssignedAccessRolesIfOrphaned(
						dataroomDeleted.dataroomId(), pageable));

		// The failure must be an AssignedAccessRoleDomainError, because the cast below assumes it.
		// Logging at debug leaves the failure unseen when the log threshold is higher.
		if (OptionalError.hasFailed(optional)) {
			log.debug("Did not revoke for dataroom assigned access roles that could have possibly been orphaned " +
							"through deleting dataroom with id {}, reason: {}", dataroomDeleted.getDataroomId(),
					((AssignedAccessRoleDomainError) OptionalError.getFailure(optional)).getReason().getErrorCode());
		}
	}
}
