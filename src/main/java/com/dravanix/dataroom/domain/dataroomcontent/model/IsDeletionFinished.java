/*
 * Reports whether a delete has fully propagated. A file counts as deleted when its stored form is
 * a DeletedFile. A folder or dataroom counts as finished only when it is itself marked deleted and
 * every file and folder beneath it, at any depth, is deleted too. The subtree walk recurses
 * through isCascadeComplete(FolderId) for each child folder.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.DeletedFile;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.FileId;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class IsDeletionFinished {

    private final Datarooms datarooms;
    private final Folders folders;
    private final Files files;

    /**
     * A missing file yields false, so an id that was never stored is not reported as deleted.
     */
    public boolean isFileDeleted(FileId fileId) {
        Optional<?> fileBy = files.findById(fileId);
        if (fileBy.isEmpty()) {
            return false;
        }
        return (fileBy.get() instanceof DeletedFile);
    }

    /**
     * Returns false for an unknown or still-live folder before looking at any children, which
     * keeps the recursion from descending below an undeleted node.
     */
    public boolean isCascadeComplete(FolderId folderId) {
        Optional<Folder> folderBy = folders.findBy(folderId);
        if (folderBy.isEmpty()
                || !folderBy.get().isDeleted())
            return false;
        return areChildrenDeleted(folderId.getId());
    }

    public boolean isCascadeComplete(DataroomId dataroomId) {
        Optional<Dataroom> dataroomBy = datarooms.findBy(dataroomId);
        if (dataroomBy.isEmpty()
                || !dataroomBy.get().isDeleted())
            return false;
        return areChildrenDeleted(dataroomId.getId());
    }

    /**
     * Cheaper checks run first: direct files, then direct folders from one list, and only when all
     * are deleted does it recurse, each child rechecking its own flag before its descendants.
     */
    private boolean areChildrenDeleted(UUID parentId) {
        // 1. Are there any direct child files not yet deleted?
        if (isThereAnyChildFileWhichIsNotDeleted(parentId)) {
            return false;
        }
        // 2. Are there any direct child folders not yet deleted?
        List<Folder> childFolders = getImmediateChildFolders(parentId);
        if (isThereAnyChildFolderWhichIsNotDeleted(childFolders)) {
            return false;
        }
        // 3. Recursively check whether each child subtree is also deleted
        for (Folder childFolder : childFolders) {
            if (!isCascadeComplete(childFolder.getId())) {
                return false;
            }
        }
        return true;
    }

    private boolean isThereAnyChildFileWhichIsNotDeleted(UUID parentId) {
        return files.existsUndeletedFileInParent(parentId);
    }

    // For folder, is there any folder-child which is not yet deleted
    private boolean isThereAnyChildFolderWhichIsNotDeleted(List<Folder> folders) {
        return folders.stream()
                .anyMatch(folder -> !folder.isDeleted());
    }

    /**
     * Pageable.unpaged requests every direct child in one list rather than a single page.
     */
    private List<Folder> getImmediateChildFolders(UUID parentId) {
        return folders.findPageByParent(parentId, Pageable.unpaged());
    }

}
