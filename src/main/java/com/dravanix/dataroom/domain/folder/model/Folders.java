/*
 * Storage-facing contract for folders: lookups by id, parent, name and state, and existence and
 * counting queries over sets of parents. It also has trigger, which takes a FolderEvent and
 * returns a Folder. A parent can be given as a FolderId, DataroomId, ParentId or raw UUID, hence
 * the four findPageByParent overloads, all paged through Spring Data's Pageable.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.data.domain.Pageable;

public interface Folders {

    Optional<Folder> findBy(FolderId folderId);

    List<Folder> findByIdList(List<FolderId> uuidList);

    List<Folder> findPageByParent(FolderId parentUuid, Pageable page);

    List<Folder> findPageByParent(DataroomId id, Pageable pageable);

    List<Folder> findPageByParent(ParentId parentId, Pageable pageable);

    List<Folder> findPageByParent(UUID parentUuid, Pageable page);

    List<Folder> findByParentIdAndName(ParentId parentId, FileSystemCompatibleName folderName);

    /**
     * Returns only the matching names, not Folder objects, for folders under the given parent
     * whose names start with the given string.
     */
    List<String> findNamesStartingWithInPlace(ParentId parentId, String name);

    List<Folder> findPageByParentAndStatus(ParentId parentId, FolderState folderState, Pageable page);

    List<Folder> findPageOfDeletedSubfolders(@NonNull UUID parentUuid, @NonNull DeletionId deletionUuid, Pageable page);

    Integer getMaxDepthOfNestedFolder(FolderId folderUuid);

    List<Folder> getFoldersWithChildrenUserHasAccessToInParent(ParentId parentId, SecutransferUserId secuTransferUserId);

    Set<UUID> filterParentIdsWithFolders(Set<UUID> parentIds);

    /**
     * Maps each given parent UUID to its number of direct child folders.
     */
    Map<UUID, Long> countDirectChildFoldersByParentIds(Set<UUID> parentIds);

    boolean exists(FolderId folderId);

    boolean existsWithDeletionId(DeletionId deletionId);

    Optional<DataroomId> findDataroomOfFolder(FolderId folderUuid);

    Folder trigger(FolderEvent folderEvent);
}
