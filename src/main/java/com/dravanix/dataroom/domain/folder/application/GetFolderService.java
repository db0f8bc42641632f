/*
 * Loads a folder by its string id and returns it only if the given user may see it. The id is
 * parsed, the folder is fetched from Folders, and the user's assigned access roles in the folder's
 * dataroom are looked up and checked against the folder. Failures come back as plain
 * FolderErrorCode values, not wrapped errors.
 */
package com.dravanix.dataroom.domain.folder.application;

import static com.dravanix.dataroom.domain.folder.model.FolderValidationErrorCode.FOLDER_ID_IS_NOT_VALID;
import static com.dravanix.dataroom.domain.folder.model.error.FolderDomainErrorCode.FOLDER_DOES_NOT_EXIST;
import static com.dravanix.dataroom.domain.folder.model.error.FolderDomainErrorCode.USER_HAS_NO_ACCESS;
import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.hasFailed;
import static com.dravanix.domain.commons.model.Result.success;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.dataroom.domain.folder.model.error.FolderErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class GetFolderService {

    private final Folders folders;
    private final AssignedAccessRoles assignedAccessRoles;

    public Either<FolderErrorCode, Folder> getFolder(final String id, final SecutransferUser currentlyAuthenticated) {

        var folderIdEither = FolderId.from(id);

        // Any parse failure becomes FOLDER_ID_IS_NOT_VALID, and the parse error's own details are
        // dropped.
        if (hasFailed(folderIdEither)) {
            return fail(FOLDER_ID_IS_NOT_VALID);
        }

        var folderOptional = folders.findBy(folderIdEither.get());

        if (folderOptional.isEmpty()) {
            return fail(FOLDER_DOES_NOT_EXIST);
        }
        var folder = folderOptional.get();

        var assignedAccessRoles = this.assignedAccessRoles.findForSecutransferUserForDataroom(
                folder.getDataroomId(),
                currentlyAuthenticated.getId()
        );

        // Having no role in the dataroom and having a role that does not cover this folder both
        // give USER_HAS_NO_ACCESS, so a caller cannot tell the two apart.
        if (assignedAccessRoles.isEmpty()) {
            return fail(USER_HAS_NO_ACCESS);
        }

        // Coverage is asked about folder.asParentId(), the folder's id in parent form, not about
        // the folder object itself.
        if (!assignedAccessRoles.get().covers(folder.asParentId())) {
            return fail(USER_HAS_NO_ACCESS);
        }

        return success(folder);
    }
}
