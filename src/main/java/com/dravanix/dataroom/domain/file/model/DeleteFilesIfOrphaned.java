/*
 * Removes files left behind by a dataroom or folder that no longer exists, one page per call. Each
 * overload first checks that the parent exists and fails with FILES_NOT_ORPHANED if it still does.
 * Otherwise it deletes the page of files under that parent through DeleteFiles. The files it
 * returns are the triggered deletion results, unlike DeleteFilesIfCriteriaFulfilled, which returns
 * the files as found.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;

import io.vavr.control.Either;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;

import static com.dravanix.dataroom.domain.file.model.errors.FileDomainError.from;
import static com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode.FILES_NOT_ORPHANED;
import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.success;

@RequiredArgsConstructor
public class DeleteFilesIfOrphaned {

    private final Files files;
    private final Datarooms datarooms;
    private final Folders folders;
    private final DeleteFiles deleteFiles;

    /**
     * Deletes the (current) page of files of the given dataroom, if the dataroom doesn't (anymore) exist
     *
     * @param dataroomId of which to dispose any remaining files, if it doesn't exist
     * @param pageable   indicating the current page from which to dispose files
     * @return list of the files deleted in the current page or a domain failure, if the dataroom does (still) exist
     */
    public Either<FileDomainError, List<File>> deleteFilesIfOrphaned(final DataroomId dataroomId, final Pageable pageable) {
        // This existence check keeps the method from ever deleting files of a dataroom that still
        // exists.
        if (datarooms.exists(dataroomId)) {
            return fail(from(FILES_NOT_ORPHANED));
        }
        // No acting user is given, so the deletions are attributed to no user.
        return success(deleteFiles.delete(files.findPageForParent(dataroomId, pageable)));
    }

    /**
     * Deletes the (current) paged list of files of the given folder, if the folder doesn't (anymore) exist
     *
     * @param folderId of which to dispose any remaining files, if it doesn't exist
     * @param pageable indicating the current page from which to dispose files
     * @return list of the files deleted in the current page or a domain failure, if the folder does (still) exist
     */
    public Either<FileDomainError, List<File>> deleteFilesIfOrphaned(final FolderId folderId, final Pageable pageable) {
        // The same guard applies for a folder: while it exists, nothing under it is deleted.
        if (folders.exists(folderId)) {
            return fail(from(FILES_NOT_ORPHANED));
        }
        // Only the folder's own page is touched; files of the enclosing dataroom aren't loaded
        // here.
        return success(deleteFiles.delete(files.findPageForParent(folderId, pageable)));
    }

}
