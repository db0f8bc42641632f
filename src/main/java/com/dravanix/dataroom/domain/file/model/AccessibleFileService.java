/*
 * Turns an uploaded file into an accessible one, or removes it when that can't be done.
 * makeFileAccessible looks the file up and accepts only an UploadedFile.
 * makeUploadedFileAccessible then checks that the dataroom, and the folder when the parent is one,
 * still exist and aren't deleted, picks a name that doesn't collide, and triggers the accessible
 * event through Files. A file whose parent is gone, or whose name can't be made unique, is deleted
 * through DeleteFiles and returned as a success, so a success result doesn't always hold an
 * AccessibleFile.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.dataroomcontent.model.RenameDataroomContent;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import static com.dravanix.dataroom.domain.file.model.FileAccessibleDomainErrorCode.COULD_NOT_MAKE_ACCESSIBLE;
import static com.dravanix.dataroom.domain.file.model.FileAccessibleDomainErrorCode.FILE_NOT_FOUND;
import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.hasFailed;
import static com.dravanix.domain.commons.model.Result.success;
import static io.vavr.control.Either.right;

@Log4j2
@RequiredArgsConstructor
public class AccessibleFileService {

    private final Datarooms datarooms;
    private final Folders folders;
    private final Files files;
    private final RenameDataroomContent renameDataroomContent;
    private final DeleteFiles deleteFiles;

    /**
     * Returns FILE_NOT_FOUND when no file has this id, and COULD_NOT_MAKE_ACCESSIBLE for any file
     * that isn't in the uploaded state.
     */
    public Either<FileAccessibleErrorCode, File> makeFileAccessible(final FileId fileId) {
        final Optional<File> fileToMakeAccessibleOptional = files.findById(fileId);
        if (fileToMakeAccessibleOptional.isEmpty()) {
            return fail(FILE_NOT_FOUND);
        }
        final File fileToMakeAccessible = fileToMakeAccessibleOptional.get();
        if (fileToMakeAccessible instanceof UploadedFile uploadedFile) {
            return makeUploadedFileAccessible(uploadedFile);
        }
        return fail(COULD_NOT_MAKE_ACCESSIBLE);
    }

    private Either<FileAccessibleErrorCode, File> makeUploadedFileAccessible(final UploadedFile uploadedFile) {
        final FileInformation fileInformation = uploadedFile.getFileInformation();
        final DataroomId inDataroomId = fileInformation.getParentId().getInDataroomId();
        final Optional<Dataroom> dataroomOptional = datarooms.findBy(inDataroomId);
        // The dataroom is checked first, because both a folder parent and a dataroom parent live
        // inside it; when it is missing or deleted, the returned file is the deleted one and not
        // an accessible one.
        if (dataroomOptional.isEmpty() || dataroomOptional.get().isDeleted()) {
            return success(removeFileWithGoneParent(uploadedFile));
        }
        // Stays null when the file sits directly in the dataroom, and is passed on that way to
        // makeFileAccessibleWithNewName.
        FileSystemCompatibleName parentName = null;
        final ParentId fileParentId = fileInformation.getParentId();
        if (fileParentId.isFolder()) {
            final FolderId folderId = fileParentId.getFolder();
            final Optional<Folder> folderOptional = folders.findBy(folderId);
            if (folderOptional.isEmpty() || folderOptional.get().isDeleted()) {
                return success(removeFileWithGoneParent(uploadedFile));
            }
            parentName = folderOptional.get().getName();
        }
        // A Left here means no free name could be found in the parent, and the file is then
        // deleted rather than made accessible.
        final Either<ArgumentRelatedValidationErrors, FileSystemCompatibleName> uniqueFileName = findUniqueFileName(fileInformation);
        if (hasFailed(uniqueFileName)) {
            return success(removeFileWithUnresolvableNameCollision(uploadedFile, uniqueFileName.getLeft()));
        }
        // Files.trigger applies the event and returns the resulting file; only an AccessibleFile
        // is reported as success, and any other state falls through to COULD_NOT_MAKE_ACCESSIBLE.
        final File triggeredFile = files.trigger(
                uploadedFile.makeFileAccessibleWithNewName(parentName, dataroomOptional.get(), uniqueFileName.get())
        );
        if (triggeredFile instanceof AccessibleFile accessibleFile)
            return success(accessibleFile);
        return fail(COULD_NOT_MAKE_ACCESSIBLE);
    }

    private Either<ArgumentRelatedValidationErrors, FileSystemCompatibleName> findUniqueFileName(final FileInformation fileInformation) {
        // A file whose version isn't the default keeps its current name unchanged; only
        // default-version files are checked against existing content in the parent.
        if (!fileInformation.getFileVersionInformation().fileVersion().equals(FileVersion.getDefaultVersion())) {
            return right(fileInformation.getName());
        }
        return renameDataroomContent.findNewNameIfContentAlreadyExists(fileInformation.getParentId(), fileInformation.getName());
    }

    private File removeFileWithGoneParent(final File fileToMakeAccessible) {
        log.warn("Removing file with id {} from review, its parent {} is deleted or gone", fileToMakeAccessible.id(), fileToMakeAccessible.getParentId());
        // DeleteFiles returns exactly one result per input, so for this one-element list the first
        // entry is the deleted form of this file.
        return deleteFiles.delete(List.of(fileToMakeAccessible)).getFirst();
    }

    private File removeFileWithUnresolvableNameCollision(final File fileToMakeAccessible,
                                                         final ArgumentRelatedValidationErrors renameError) {
        // The rename error is only logged; the caller still receives a success that holds the
        // deleted file.
        log.warn("Removing file with id {} from review, it could not be given a unique name: {}", fileToMakeAccessible.id(), renameError);
        return deleteFiles.delete(List.of(fileToMakeAccessible)).getFirst();
    }

}
