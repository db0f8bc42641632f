/*
 * On DataroomDeleted, removes every group-assigned access role stored for that dataroom through
 * GroupAssignedAccessRoles.deleteAllForDataroom.
 */
package com.dravanix.dataroom.domain.access.infrastructure.listener.contentdeleted;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDeleted;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRoles;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;

@RequiredArgsConstructor
public class GroupAssignedAccessRoleDataroomDeletedListener {
	private final GroupAssignedAccessRoles groupAssignedAccessRoles;

	@DataroomAsync
	@EventListener
	public void onDataroomDeleted(DataroomDeleted dataroomDeleted) {
		groupAssignedAccessRoles.deleteAllForDataroom(dataroomDeleted.dataroomId());
	}
}
