/*
 * Repository contract for assigned access roles. Most queries return
 * AssignedAccessRolesForUserInDataroom groupings scoped by dataroom, folder, file or a generic
 * ParentId. Some variants also include ancestors or a folder's subtree, and the paged forms take a
 * Spring Pageable. Writes go through trigger, which takes one event and returns an
 * AssignedAccessRole, and through triggerBulk for a BulkAccessRoleEvent. Group-derived roles have
 * their own lookups and a bulk update keyed by group together with a parent or user.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.springframework.data.domain.Pageable;

public interface AssignedAccessRoles {
    Set<AssignedAccessRolesForUserInDataroom> findAllForDataroom(DataroomId dataroomId);

    Set<AssignedAccessRolesForUserInDataroom> findAllForSecutransferUserForDatarooms(Set<DataroomId> dataroomIds, SecutransferUserId secutransferUserId);

    Set<AssignedAccessRolesForUserInDataroom> findAllForSecutransferUserForFolders(Set<FolderId> folderIds, SecutransferUserId secutransferUserId);

    Set<AssignedAccessRolesForUserInDataroom> findAllForSecutransferUserForFiles(Set<FileId> fileIds, SecutransferUserId secutransferUserId);

    Set<AssignedAccessRolesForUserInDataroom> findForDataRoomOnly(DataroomId dataroomId);

    Set<AssignedAccessRolesForUserInDataroom> findForFolder(FolderId folderId);
    /**
     * Paged form of findForFolder. The result is a Set, so the return type alone does not promise
     * the Pageable's sort order.
     */
    Set<AssignedAccessRolesForUserInDataroom> findForFolder(FolderId folderId, Pageable pageable);

    Optional<AssignedAccessRolesForUserInDataroom> findForSecutransferUserForDataroom(DataroomId dataroomId, SecutransferUserId toSecutransferUserId);

    Optional<AssignedAccessRolesForUserInDataroom> findForSecutransferUserForFile(File file, SecutransferUserId toSecutransferUserId);

    Optional<AssignedAccessRolesForUserInDataroom> findForSecutransferUserForFolder(Folder folder, SecutransferUserId toSecutransferUserId);

    Optional<AssignedAccessRolesForUserInDataroom> findForSecutransferUserForParentId(ParentId parentId, SecutransferUserId secutransferUserId);

    /**
     * Returns only user ids and leaves out callerId; the parent is given as a raw UUID rather than
     * a ParentId.
     */
    Set<SecutransferUserId> findIdOfAccesseesToParentExceptFor(UUID parentId, SecutransferUserId callerId);

    Set<AssignedAccessRolesForUserInDataroom> findPageForDataroom(DataroomId dataroomId, Pageable pageable);

    Set<AssignedAccessRolesForUserInDataroom> findPageForSecutransferUser(SecutransferUserId secutransferUserId, Pageable pageable);

    Set<AssignedAccessRolesForUserInDataroom> findForFolderAndParents(Folder folder);

    Set<AssignedAccessRolesForUserInDataroom> findForFileParents(File file);

    Set<AssignedAccessRolesForUserInDataroom> findForParentIdAndAncestors(ParentId parentId);

    /**
     * Unlike most lookups here, this returns individual roles rather than per-user groupings,
     * covering the folder's whole subtree.
     */
    Set<AssignedAccessRole> findInSubtreeOf(FolderId folderId);

    Set<AssignedAccessRole> findOwnersForParents(List<ParentId> parentIds);

    /**
     * Takes one event of the kind produced by AssignedAccessRole.change or revoke and returns an
     * AssignedAccessRole.
     */
    AssignedAccessRole trigger(AssignedAccessRoleEvent assignedAccessRoleEvent);

    void triggerBulk(BulkAccessRoleEvent event);


    Optional<AssignedAccessRole> findBy(AssignedAccessRoleId assignedAccessRoleId);

    List<AssignedAccessRole> findAllDerivedFromGroup(SecutransferUserGroupId secutransferUserGroupId, ParentId parentId);

    /**
     * Bulk counterpart to findAllDerivedFromGroup with the same group and parent key, setting
     * newRole on the matching assignments in one call and returning an int.
     */
    int updateAllDerivedFromGroup(SecutransferUserGroupId secutransferUserGroupId, ParentId parentId, AccessRoleName newRole);

    List<AssignedAccessRole> findAllDerivedFromGroupForUser(SecutransferUserGroupId secutransferUserGroupId, SecutransferUserId userId);

    /**
     * Takes a set of dataroom ids and returns a set of dataroom ids for one user; it is the
     * group-derived counterpart to findAllForSecutransferUserForDatarooms.
     */
    Set<DataroomId> findDataroomsWithGroupDerivedAccessForUser(Set<DataroomId> dataroomIds, SecutransferUserId userId);
}
