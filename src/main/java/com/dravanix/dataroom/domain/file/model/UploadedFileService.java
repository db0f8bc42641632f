/*
 * Turns a stored file into an uploaded one after review. It looks up the file and requires a
 * FileIntendedForSharing whose dataroom exists and, when the parent is a folder, whose folder
 * exists. It then passes the upload event, built from the review result and the dataroom's
 * encryption flag, to files.trigger. Each failed check maps to its own error code.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class UploadedFileService {

    private final Files files;
    private final Folders folders;
    private final Datarooms datarooms;

    public Either<FileUploadErrorCode, UploadedFile> uploadFile(FileId fileId, ReviewResult reviewResult) {
        var file = files.findById(fileId);
        // A missing file fails before any dataroom or folder lookup.
        if (file.isEmpty()) {
            return Result.fail(FileUploadDomainErrorCode.FILE_NOT_FOUND);
        }
        // Any other file type falls through to COULD_NOT_UPLOAD.
        if (file.get() instanceof FileIntendedForSharing intendedForSharing) {
            FileInformation fileInformation = intendedForSharing.getFileInformation();
            var foundDataroom = datarooms.findBy(fileInformation.getParentId().getInDataroomId());
            if (foundDataroom.isEmpty()) {
                return Result.fail(FileUploadDomainErrorCode.DATAROOM_DOES_NOT_EXIST);
            }
            ParentId parentId = fileInformation.getParentId();
            // A parent that is not a folder needs no folder lookup.
            if (parentId.isFolder()) {
                var folder = folders.findBy(parentId.getFolder());
                if (folder.isEmpty()) {
                    return Result.fail(FileUploadDomainErrorCode.FOLDER_DOES_NOT_EXIST);
                }
            }
            // The dataroom's encryption flag is read here from the dataroom found above.
            var uploadedFileOption = files.trigger(intendedForSharing.uploadFileWithReviewResult(reviewResult, foundDataroom.get().isEncrypted()));
            // Success only when files.trigger returns an UploadedFile; any other result fails with
            // COULD_NOT_UPLOAD.
            return uploadedFileOption instanceof UploadedFile f ? Result.success(f) : Result.fail(FileUploadDomainErrorCode.COULD_NOT_UPLOAD);
        }
        return Result.fail(FileUploadDomainErrorCode.COULD_NOT_UPLOAD);
    }
}
