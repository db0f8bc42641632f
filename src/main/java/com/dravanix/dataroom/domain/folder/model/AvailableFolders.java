/*
 * Wraps the Folders repository so that every lookup returns only folders that pass
 * Folder::isAvailable, removing the others after the query has run. Each public method passes its
 * arguments unchanged to the matching repository call and then filters the result, so paging comes
 * from the repository.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
@Deprecated(forRemoval = true)
public class AvailableFolders {
    private final Folders folders;
    /**
     * Filtering happens after paging, so a page can hold fewer folders than the page size asked
     * for, or none at all.
     */
    public Collection<Folder> findDirectChildrenByParentId(UUID parentId, Pageable pageable) {
        return onlyActive(folders.findPageByParent(parentId, pageable));
    }

    public Collection<Folder> findDirectChildrenByDataroomId(DataroomId dataroomId, Pageable pageable){
        return onlyActive(folders.findPageByParent(dataroomId, pageable));
    }

    public Collection<Folder> findAllDirectChildrenByFolderId(FolderId folderId) {
        // Pageable.unpaged() loads every direct child in one call before unavailable ones are
        // removed.
        return onlyActive(folders.findPageByParent(folderId, Pageable.unpaged()));
    }

    public List<Folder> findByParentIdAndName(ParentId parentId, FileSystemCompatibleName name) {
        return onlyActive(folders.findByParentIdAndName(parentId, name));
    }

    /**
     * A folder that exists but is not available comes back as an empty Optional, the same as one
     * that does not exist.
     */
    public Optional<Folder> findBy(FolderId folderId) {
        return folders.findBy(folderId)
                .filter(Folder::isAvailable);
    }

    public List<Folder> getFoldersWithChildrenUserHasAccessToInParent(ParentId parentId, SecutransferUserId secutransferUserId) {
        return onlyActive(folders.getFoldersWithChildrenUserHasAccessToInParent(parentId, secutransferUserId));
    }
    private List<Folder> onlyActive(List<Folder> folders) {
        return folders.stream()
                .filter(Folder::isAvailable)
                .toList();
    }
}
