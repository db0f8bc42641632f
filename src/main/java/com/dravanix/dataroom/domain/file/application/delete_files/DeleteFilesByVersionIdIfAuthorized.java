/*
 * Deletes a list of files chosen by file id, one at a time and in list order. Each id is looked up
 * to its file with versions and checked to be the latest accessible version. It is then passed to
 * DeleteFileWithVersionsIfAuthorized, which authorizes the user and raises the deletion events.
 * The first failure ends the run and becomes the returned error.
 */
package com.dravanix.dataroom.domain.file.application.delete_files;

import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FilesValidationError;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.dataroom.domain.file.model.filewithversions.FilesWithVersions;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Log4j2
public class DeleteFilesByVersionIdIfAuthorized {

    public static final Optional<FilesError> NO_ERROR = Optional.empty();

    private final FilesWithVersions filesWithVersions;
    private final DeleteFileWithVersionsIfAuthorized deleteFileWithVersionsIfAuthorized;



    /**
     * Fails with SELECTED_FILES_DO_NOT_EXIST when no file is found for the id. Fails with
     * NOT_THE_LATEST_VERSION when the id names an older version. So only the newest accessible
     * version's id can delete the whole version set.
     */
    private Either<FilesError, List<File>> deleteFile(FileId fileId,
                                               UserActor userActor) {
        var fileWithVersionsOptional = filesWithVersions.findById(fileId);
        if (fileWithVersionsOptional.isEmpty())
            return Result.fail(FilesValidationError.from(FilesErrorCode.SELECTED_FILES_DO_NOT_EXIST,
                    DefaultArgumentNameCode.FILE_NAME,
                    ValidationErrorCode.DOES_NOT_EXIST));

        var fileWithVersions = fileWithVersionsOptional.get();
        if(!fileWithVersions.isLatestAccessibleFileVersion(fileId)){
            return Result.fail(FileDomainError.from(FilesErrorCode.NOT_THE_LATEST_VERSION));
        }

        return deleteFileWithVersionsIfAuthorized.deleteFileIfAuthorized(userActor, fileWithVersions);
    }

    public Optional<FilesError> deleteFiles(List<FileId> fileIdsToBeDeleted,
                                         UserActor userActor) {
        // An empty list is rejected as NO_FILES_SELECTED_FOR_DELETION rather than treated as a
        // successful no-op.
        if (fileIdsToBeDeleted.isEmpty())
            return Optional.of(FilesValidationError.from(FilesErrorCode.NO_FILES_SELECTED_FOR_DELETION,
                    DefaultArgumentNameCode.FILE_NAME,
                    ValidationErrorCode.DOES_NOT_EXIST));
        // Stops at the first failing id. With ids A, B, C where B fails, A has already been
        // deleted and C is never tried. B's error is returned, and this method does not undo A.
        for (FileId fileId : fileIdsToBeDeleted) {
            var deleteResult = deleteFile(fileId, userActor);
            if (deleteResult.isLeft()){
                return Optional.of(deleteResult.getLeft());
            }
        }

        return NO_ERROR;
    }
}
