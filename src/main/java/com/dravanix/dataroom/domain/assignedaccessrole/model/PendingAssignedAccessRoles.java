/*
 * Declares the storage contract for pending access roles. Lookups run by dataroom, email, file,
 * folder and source group, and several are paged through Spring's Pageable. Two trigger methods
 * take events, such as the reinvite and revoke events, and return the resulting roles.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

public interface PendingAssignedAccessRoles {

    Stream<PendingAssignedAccessRole> findAllForDataroom(DataroomId dataroomId);

    List<PendingAssignedAccessRole> findAllForEmail(SecutransferUserEmail email);

    List<PendingAssignedAccessRole> findAllForEmail(Collection<SecutransferUserEmail> email);

    Set<PendingAssignedAccessRole> findForEmailForDataroom(SecutransferUserEmail toEmail, DataroomId dataroomId);

    Stream<PendingAssignedAccessRole> findForFile(File file);

    List<PendingAssignedAccessRole> findPageForDataroom(DataroomId dataroomId, Pageable page);

    Stream<PendingAssignedAccessRole> findForFolder(Folder folder);

    Stream<PendingAssignedAccessRole> findForFolder(FolderId folderId, Pageable page);

    Stream<PendingAssignedAccessRole> findForDataRoomOnly(DataroomId dataroomId);

    Stream<PendingAssignedAccessRole> findPageForDataroomAndNotForFolder(DataroomId dataroomId, Pageable page);

    Stream<PendingAssignedAccessRole> findForFolderAndParents(Folder folder);

    Stream<PendingAssignedAccessRole> findForFileParents(File file);

    List<PendingAssignedAccessRole> findAllDerivedFromGroup(SecutransferUserGroupId secutransferUserGroupId, ParentId parentId);

    /**
     * Returns an int rather than the updated roles, so a caller that needs them must query again,
     * for example through findAllDerivedFromGroup with the same group and parent.
     */
    int updateAllDerivedFromGroup(SecutransferUserGroupId secutransferUserGroupId, ParentId parentId, AccessRoleName accessRoleName);

    List<PendingAssignedAccessRole> findAllDerivedFromGroupForUser(
            SecutransferUserGroupId secutransferUserGroupId,
            SecutransferUserEmail secutransferUserEmail
    );

    /**
     * Applies a single event and returns the pending role it concerns.
     */
    PendingAssignedAccessRole trigger(PendingAssignedAccessRoleEvent evt);

    @Transactional
    Set<PendingAssignedAccessRole> triggerBulk(BulkPendingAssignedAccessRoleEvent evt);

}
