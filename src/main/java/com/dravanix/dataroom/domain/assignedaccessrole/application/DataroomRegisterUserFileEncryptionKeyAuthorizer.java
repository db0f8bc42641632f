/*
 * Decides whether a user may register file encryption keys for other users on a file. The file
 * must exist, its dataroom must be encrypted, and the acting user must be able to share files from
 * that place. Finally, every other named recipient must have an access-role record in the file's
 * dataroom. Any failed step returns false straight away.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.FileInformation;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.e2ee.domain.files.application.DomainSpecificRegisterUserFileEncryptionKeyAuthorizer;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class DataroomRegisterUserFileEncryptionKeyAuthorizer implements DomainSpecificRegisterUserFileEncryptionKeyAuthorizer {
    private final Files files;
    private final Datarooms datarooms;
    private final ContextAllowanceChecker contextAllowanceChecker;
    private final AssignedAccessRoles assignedAccessRoles;
    private final Folders folders;

    @Override
    public boolean isAuthorizedToRegisterUserFileEncryptionKeys(UUID fileId, Set<UUID> forUsers, UUID actingUserId) {
        var fileOptional = this.files.findById(FileId.from(fileId));
        if (fileOptional.isEmpty()) {
            return false;
        }

        var fileInformation = fileOptional.get().getFileInformation();
        var containingDataroomId = fileInformation.getContainingDataroom();
        // If the dataroom cannot be found, it counts as not encrypted, so the request is refused.
        var maybeIsEncryptedDataroom = this.datarooms.findBy(containingDataroomId).map(Dataroom::isEncrypted).orElse(false);
        if (!maybeIsEncryptedDataroom) {
            return false;
        }

        var canShare = this.isAuthorizedToShareFiles(fileInformation, SecutransferUserId.from(actingUserId));
        if (!canShare) {
            return false;
        }

        // The acting user is skipped, so they can always be among the recipients. Only whether a
        // role record exists is checked here; its contents are not. An empty recipient set, or one
        // holding only the acting user, passes because allMatch on an empty stream is true.
        var allForUsersAreInDataroom = forUsers.stream()
            .filter(Predicate.not(Predicate.isEqual(actingUserId)))
            .map(SecutransferUserId::from)
            .map(forUserId -> this.assignedAccessRoles.findForSecutransferUserForDataroom(containingDataroomId, forUserId))
            .allMatch(Optional::isPresent);

        return allForUsersAreInDataroom;
    }

    /**
     * Sharing is allowed at dataroom level by either SHARE_FILES or ASSIGN_ACCESS_ROLES. Otherwise
     * it falls back to SHARE_FILES on the file's direct parent folder. A file at the dataroom root
     * has no folder to fall back on, so it is refused when neither dataroom action is allowed.
     */
    private boolean isAuthorizedToShareFiles(FileInformation fileInformation, SecutransferUserId actingUserId) {
        var containingDataroomId = fileInformation.getContainingDataroom();
        var canShareFilesDataroom = this.contextAllowanceChecker.isAllowedInContextForUser(DataroomAction.of(DataroomActionName.SHARE_FILES, containingDataroomId), actingUserId)
            || this.contextAllowanceChecker.isAllowedInContextForUser(DataroomAction.of(DataroomActionName.ASSIGN_ACCESS_ROLES, containingDataroomId), actingUserId);

        if (canShareFilesDataroom) {
            return true;
        }

        var parentId = fileInformation.getParentId();
        if (parentId.isFolder()) {
            var folderToShareFrom = this.folders.findBy(parentId.getFolder());

            // A parent folder that no longer exists counts as no permission.
            return folderToShareFrom.isPresent() && this.contextAllowanceChecker.isAllowedInContextForUser(FolderAction.of(FolderActionName.SHARE_FILES, folderToShareFrom.get()), actingUserId);
        }

        return false;
    }
}
