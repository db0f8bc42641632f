/*
 * On FolderDeleted, passes PageTraversal an operation that, for each Pageable, asks
 * RevokeForFolderAssignedAccessRolesIfOrphaned to revoke the deleted folder's possibly orphaned
 * assigned access roles. The traversal is given the configured page size and sort, and its
 * Optional result is then checked. A failure is logged at debug level and not rethrown, so nothing
 * propagates back to whoever published the event.
 */
package com.dravanix.dataroom.domain.access.infrastructure.listener.contentdeleted;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.RevokeForFolderAssignedAccessRolesIfOrphaned;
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
public class RevokeForFolderAssignedAccessRolesIfOrphanedListener {
	/**
	 * These final fields form the Lombok constructor in this order. pageSize and pageSort feed
	 * each call to PageTraversal unchanged.
	 */
	private final int pageSize;
	private final Sort pageSort;
	private final RevokeForFolderAssignedAccessRolesIfOrphaned revokeForFolderAssignedAccessRolesIfOrphaned;
	private final PageTraversal pageTraversal;

	@DataroomAsync
	@EventListener
	public void revokeForFolderAssignedAccessRolesIfOrphaned(FolderDeleted folderDeleted) {
		Optional optional = pageTraversal.performOperationOnPageZeroUntilEmptyOrError(
				pageSize, pageSort,
				pageable -> revokeForFolderAssignedAccessRolesIfOrphaned.revokeForFolderAssignedAccessRolesIfOrphaned(
						folderDeleted.folderId(), pageable));

		// A failure is assumed to be an AssignedAccessRoleDomainError, as the cast requires. Only
		// the error code of its reason is logged, at debug level.
		if (OptionalError.hasFailed(optional)) {
			log.debug("Did not revoke for folder assigned access roles that could have possibly been orphaned " +
							"since folder with id {} was deleted, reason: {}", folderDeleted.getFolderId(),
					((AssignedAccessRoleDomainError) OptionalError.getFailure(optional)).getReason().getErrorCode());
		}
	}
}
