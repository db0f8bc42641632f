/*
 * Decides, inside one transaction, whether a finished storage upload may be claimed for a
 * registered file. claim looks the file up and treats a file that is already uploaded as claimed,
 * so repeated claims succeed. It accepts only a file intended for sharing, checks again that its
 * sharer may share into the parent, and requires the uploaded byte count to match the registered
 * size. It then hands the file to UploadedFileService with a review result. Rejections carry the
 * name of an error code as a string.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.storage.file.ClaimFile;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static com.dravanix.dataroom.domain.file.model.FileSharingDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_SHARE_FILE;
import static com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode.FILE_DOES_NOT_EXIST;
import static com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode.FILE_IS_NOT_CLAIMABLE;
import static com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode.UPLOAD_IS_NOT_CLAIMABLE;
import static com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode.USER_IS_NOT_AUTHORIZED_TO_REGISTER_FILE;

@Log4j2
@Service
@RequiredArgsConstructor
public class ClaimUploadedFile {

    private final Files files;
    private final Folders folders;
    private final AuthorizeActions authorizeActions;
    private final UploadedFileService uploadedFileService;

    @Transactional
    public ClaimFile.Result claim(final FileId fileId, final long uploadedSizeInByte) {
        final Optional<File> fileToClaimOptional = files.findById(fileId);
        if (fileToClaimOptional.isEmpty()) {
            return new ClaimFile.Result.Rejected(FILE_DOES_NOT_EXIST.name());
        }
        final File fileToClaim = fileToClaimOptional.get();
        // Repeated claims for a file that is already uploaded return Claimed with no further side
        // effects.
        if (fileToClaim instanceof UploadedFile) {
            return new ClaimFile.Result.Claimed();
        }
        if (!(fileToClaim instanceof FileIntendedForSharing fileIntendedForSharing)) {
            return new ClaimFile.Result.Rejected(FILE_IS_NOT_CLAIMABLE.name());
        }
        final FileInformation fileInformation = fileIntendedForSharing.getFileInformation();

        // Checks the sharer stored on the file, not the caller. On failure a
        // FileShareIntentionFailed event is triggered before rejecting, so the file is marked
        // failed even though the returned code is USER_IS_NOT_AUTHORIZED_TO_REGISTER_FILE.
        if (!isStillAuthorized(fileInformation.getSharer(), fileInformation)) {
            files.trigger(FileShareIntentionFailed.now(USER_IS_NOT_AUTHORIZED_TO_SHARE_FILE, fileId));
            return new ClaimFile.Result.Rejected(USER_IS_NOT_AUTHORIZED_TO_REGISTER_FILE.name());
        }

        // Sizes must match exactly: if the file was registered with 1024 bytes, an upload of 1023
        // is rejected. Unlike the authorization branch, no failure event is triggered here.
        if (uploadedSizeInByte != fileInformation.getSize().getSizeInByte()) {
            log.error("upload [{}] has size {} but the file was registered with size {}",
                    fileId.getId(),
                    uploadedSizeInByte,
                    fileInformation.getSize().getSizeInByte());
            return new ClaimFile.Result.Rejected(UPLOAD_IS_NOT_CLAIMABLE.name());
        }

        // Encrypted files are marked NOT_REVIEWED; all others are sent for review.
        final ReviewResult reviewResult = fileInformation.isEncrypted()
                ? ReviewResult.NOT_REVIEWED
                : ReviewResult.INTENDED_FOR_REVIEW;
        final Either<FileUploadErrorCode, UploadedFile> uploadResult = uploadedFileService.uploadFile(fileId, reviewResult);
        if (uploadResult.isLeft()) {
            return new ClaimFile.Result.Rejected(uploadResult.getLeft().getErrorCode());
        }
        return new ClaimFile.Result.Claimed();
    }

    /**
     * A folder parent needs SHARE_FOLDER on the folder as loaded, and a dataroom parent needs
     * SHARE_FILES. A missing folder, or a parent that is neither, denies. Access is granted only
     * when authorizeActions returns no errors.
     */
    private boolean isStillAuthorized(final SecutransferUserId claimant, final FileInformation fileInformation) {
        final ParentId parentId = fileInformation.getParentId();
        final Action action;
        if (parentId.isFolder()) {
            final Optional<Folder> sharedInFolderOptional = folders.findBy(parentId.getFolder());
            if (sharedInFolderOptional.isEmpty()) {
                return false;
            }
            action = FolderAction.of(FolderActionName.SHARE_FOLDER, sharedInFolderOptional.get());
        } else if (parentId.isDataroom()) {
            action = DataroomAction.of(DataroomActionName.SHARE_FILES, parentId.getDataroom());
        } else {
            return false;
        }
        return authorizeActions.authorizeActions(parentId, claimant, action).isEmpty();
    }

}
