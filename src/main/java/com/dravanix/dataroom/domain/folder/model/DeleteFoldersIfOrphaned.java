/*
 * Hard-deletes the children of a parent that no longer exists, one page at a time. Each overload
 * refuses with IS_NOT_ORPHANED while its dataroom or folder is still present. Otherwise it loads a
 * page of folders under that id and deletes them.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainError;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainErrorCode;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class DeleteFoldersIfOrphaned {

    private final Folders folders;
    private final Datarooms datarooms;

    public Either<FolderDomainError, List<Folder>> deleteFoldersIfOrphaned(final DataroomId dataroomId,
                                                                            final Pageable pageable) {
        if (datarooms.exists(dataroomId)) {
            return Result.fail(FolderDomainError.from(FolderDomainErrorCode.IS_NOT_ORPHANED));
        }
        return Result.success(delete(folders.findPageByParent(dataroomId, pageable)));
    }

    /**
     * Each folder's delete event is passed to the repository's trigger, and the folders it returns
     * make up the result; an empty page yields an empty list.
     */
    List<Folder> delete(final List<Folder> foldersToDelete) {
        return foldersToDelete.stream()
                .map(Folder::delete)
                .map(folders::trigger)
                .toList();
    }

    /**
     * Same flow as the dataroom overload, but here orphaned means the parent folder id itself is
     * no longer found.
     */
    public Either<FolderDomainError, List<Folder>> deleteFoldersIfOrphaned(final FolderId folderId,
                                                                            final Pageable pageable) {
        if (folders.exists(folderId)) {
            return Result.fail(FolderDomainError.from(FolderDomainErrorCode.IS_NOT_ORPHANED));
        }
        return Result.success(delete(folders.findPageByParent(folderId, pageable)));
    }
}
