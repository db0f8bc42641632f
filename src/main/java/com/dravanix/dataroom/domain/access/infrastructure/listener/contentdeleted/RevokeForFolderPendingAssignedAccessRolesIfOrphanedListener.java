/*
 * On FolderDeleted, supplies PageTraversal with an operation that, per Pageable, asks
 * RevokeForFolderPendingAssignedAccessRoleIfOrphaned to revoke the deleted folder's possibly
 * orphaned pending assigned access roles. Paging uses the configured size and sort. Afterwards
 * only the traversal's Optional is examined. A failure produces a debug log entry and is otherwise
 * swallowed, so callers publishing the event never see it.
 */
package com.dravanix.dataroom.domain.access.infrastructure.listener.contentdeleted;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.RevokeForFolderPendingAssignedAccessRoleIfOrphaned;
import com.dravanix.dataroom.domain.folder.model.FolderDeleted;
import com.dravanix.domain.commons.infrastructure.PageTraversal;
import com.dravanix.domain.commons.model.OptionalError;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Sort;

@RequiredArgsConstructor
@Log4j2
public class RevokeForFolderPendingAssignedAccessRolesIfOrphanedListener {
	/**
	 * Field order defines the Lombok-generated constructor: pageSize, pageSort, the revoking
	 * service, PageTraversal. The first two reach every traversal as given.
	 */
	private final int pageSize;
	private final Sort pageSort;
	private final RevokeForFolderPendingAssignedAccessRoleIfOrphaned revokeForFolderPendingAssignedAccessRoleIfOrphaned;
	private final PageTraversal pageTraversal;

	@DataroomAsync
	@EventListener
	public void revokeForFolderPendingAssignedAccessRolesIfOrphaned(FolderDeleted folderDeleted) {
		Optional optional = pageTraversal.performOperationOnPageZeroUntilEmptyOrError(
				pageSize, pageSort,
				pageable -> revokeForFolderPendingAssignedAccessRoleIfOrphaned.
						revokeForFolderPendingAssignedAccessRolesIfOrphaned(
								folderDeleted.folderId(), pageable));

		// The cast requires the failure to be an AssignedAccessRoleDomainError. Its reason's error
		// code is logged at debug level only, so at higher thresholds the failure leaves no trace.
		if (OptionalError.hasFailed(optional)) {
			log.debug("Did not revoke for folder pending assigned access roles that could have possibly been orphaned " +
							"since folder with id {} was deleted, reason: {}", folderDeleted.getFolderId(),
					((AssignedAccessRoleDomainError) OptionalError.getFailure(optional)).getReason().getErrorCode());
		}
	}
}
