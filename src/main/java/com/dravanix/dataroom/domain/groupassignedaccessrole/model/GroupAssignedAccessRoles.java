/*
 * Declares the storage contract for group role assignments, which implementations provide. It
 * covers lookups by group, parent, folder or a parent together with its ancestors, existence
 * checks, bulk deletion per dataroom or folder, and a single write path through persistChange.
 */
package com.dravanix.dataroom.domain.groupassignedaccessrole.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.events.GroupAssignedAccessRoleEvent;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;

import java.util.List;
import java.util.Optional;

public interface GroupAssignedAccessRoles {

	Optional<GroupAssignedAccessRole> findForGroupInParent(SecutransferUserGroupId groupId, ParentId parentId);

	List<GroupAssignedAccessRole> findForFolder(FolderId folderId);

	List<GroupAssignedAccessRole> findAllForParentAndAncestors(ParentId parentId);

	List<GroupAssignedAccessRole> findAllForGroup(SecutransferUserGroupId groupId);

	boolean existsForGroup(SecutransferUserGroupId groupId);

	boolean existsWithRowLock(GroupAssignedAccessRoleId id);

	void deleteAllForDataroom(DataroomId dataroomId);

	void deleteAllForFolder(DataroomId dataroomId, FolderId folderId);

	/**
	 * Takes an event such as those built by GroupAssignedAccessRole rather than a snapshot, and
	 * returns the assignment as it stands after that event.
	 */
	GroupAssignedAccessRole persistChange(GroupAssignedAccessRoleEvent event);
}
