/*
 * On FolderDeleted, removes the group-assigned access roles of that folder within its dataroom via
 * GroupAssignedAccessRoles.deleteAllForFolder.
 */
package com.dravanix.dataroom.domain.access.infrastructure.listener.contentdeleted;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderDeleted;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRoles;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;

@RequiredArgsConstructor
public class GroupAssignedAccessRoleFolderDeletedListener {
	private final GroupAssignedAccessRoles groupAssignedAccessRoles;

	/**
	 * Not transaction-bound: the listener is invoked when the event is published, whether or not a
	 * commit follows.
	 */
	@DataroomAsync
	@EventListener
	public void onFolderDeleted(FolderDeleted folderDeleted) {
		// FolderDeleted carries the dataroom id in raw form, so DataroomId.from wraps it, while
		// folderId() is passed unchanged.
		groupAssignedAccessRoles.deleteAllForFolder(DataroomId.from(folderDeleted.getDataroomId()), folderDeleted.folderId());
	}
}
